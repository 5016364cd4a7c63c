/*
 * Holds a tab-separated table in memory and serves it to a Swing JTable: each row is a list of
 * cell strings and each column has a ColMeta carrying its name, display width and histogram and
 * statistics settings. In a file, the first line stores the column metadata and each later line is
 * one row. Lines are read through stringToArray and loadConvert and written back through saveMeta,
 * writeArray and saveConvert. Edits go through setValueAt, addRow, addColumn and the delete
 * methods, which set dirty and fire the matching table event. Loading takes a sibling .lock file,
 * which clearLock removes, and assimilate merges another model into this one by matching rows on
 * the user column.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class GModel extends AbstractTableModel {

	/**
	 * One entry per row, each an ArrayList of cell values indexed by model column; a row may be
	 * shorter than the column count, and its missing cells read as null.
	 */
	private ArrayList rows;
	/**
	 * ColMeta entries in column order; their count is the column count reported to the table.
	 */
	private ArrayList metas;

	public boolean dirty;

	/**
	 * The file last loaded, or last saved with metadata; while it is null, saveToFile must ask for
	 * a path.
	 */
	File loadedFile;
	/**
	 * The lock file created by this model, or null when none was created; clearLock deletes only
	 * this file.
	 */
	File lockFile;

	/**
	 * Filled by computeStats and returned as is by getStats; it is null until computeStats runs
	 * and is not refreshed by later edits.
	 */
	private Stat stats[];

	public static final String NAME = "name";
	public static final String EMAIL = "email";
	public static final String USER = "user";
	public static final String TA = "ta";
	public static final String PRIVATE = "private";

	/**
	 * A name cell starting with this marks its row as commented out.
	 */
	public static final String COMMENT = "//";

	public GModel(String ifile) {
		// clear runs first so the lists exist even when no file is given or the load is cancelled.
		clear();
		if (ifile != null) {
			loadFile(new File(ifile));
		}
	}

	public void clear() {
		rows = new ArrayList();
		metas = new ArrayList();
		dirty = false;
		loadedFile = null;
		lockFile = null;
	}

	/**
	 * Returns null rather than throwing for an index past the last column.
	 */
	public String getColumnName(int column) {
		if (column >= metas.size())
			return null;

		ColMeta cm = getMeta(column);
		return cm.name;
	}

	public int getColumnCount() {
		return metas.size();
	}

	public int getRowCount() {
		return rows.size();
	}

	public Object getValueAt(int row, int column) {
		if (row >= rows.size()) {
			return null;
		}
		ArrayList v = (ArrayList) rows.get(row);

		if (column >= v.size()) {
			return null;
		}

		return v.get(column);
	}

	public boolean isCellEditable(int row, int column) {
		return true;
	}

	/**
	 * Pads the row with nulls up to the column, so writing column 5 of a 2-cell row first grows it
	 * to 6 cells. String values are trimmed, and an unchanged non-null value returns early without
	 * firing an event or setting dirty.
	 */
	public void setValueAt(Object value, int row, int column) {
		ArrayList v = (ArrayList) rows.get(row);
		while ((v.size() - 1) < column) {
			v.add(null);
		}
		if (value != null && (value instanceof String)) {
			value = ((String) value).trim();
		}
		Object oldval = v.get(column);
		if (oldval != null && oldval.equals(value)) {
			return;
		}
		v.set(column, value);
		fireTableCellUpdated(row, column);
		dirty = true;
	}

	/**
	 * Matches the user column exactly and case-sensitively and returns the first hit; an empty id
	 * never matches, so rows without a user id are never merged with each other by assimilate.
	 */
	public int findRowById(String id) {
		if (id.equals("")) {
			return -1;
		}
		int uc = locateColumn(USER);
		if (uc == -1) {
			return -1;
		}
		for (int i = 0; i < getRowCount(); i++) {
			String uid = getStringAt(i, uc);
			if (uid.equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Treats a missing or null cell as the empty string; the cell value must be a String for the
	 * cast.
	 */
	public String getStringAt(int row, int column) {
		String s = (String) getValueAt(row, column);
		if (s == null) {
			return "";
		}
		return s;
	}

	public void assimilate(GModel x) {
		// Make a map from the columns of x to the columns of this model
		// adding columns to this as needed.
		int map[] = new int[x.getColumnCount()];
		for (int i = 0; i < x.getColumnCount(); i++) {
			String test = x.getColumnName(i);
			int here = locateColumn(test);
			if (here == -1) {
				// Cancelling here returns at once, leaving any columns already added in place and
				// no rows merged.
				int ch = JOptionPane.showConfirmDialog(null, "Adding new column:" + test, "Add column",
						JOptionPane.OK_CANCEL_OPTION);
				if (ch == JOptionPane.CANCEL_OPTION) {
					return;
				}
				here = addColumn(test);
			}
			map[i] = here;
		}
		// Rows are matched by user id; when x has no user column every id is empty, so each row of
		// x is appended as a new row.
		int uc = x.locateColumn(USER);
		for (int i = 0; i < x.getRowCount(); i++) {
			String uid = uc == -1 ? "" : x.getStringAt(i, uc);
			int here = findRowById(uid);
			if (here == -1) {
				here = addRow();
			}
			for (int j = 0; j < x.getColumnCount(); j++) {
				String hv = getStringAt(here, map[j]);
				String xv = x.getStringAt(i, j);
				// Values equal after trimming and ignoring case count as the same, so the incoming
				// value is dropped and the existing one kept. Two different non-empty values are
				// joined after confirmation, so "A" and "B" become "A +++ B"; if either side is
				// empty the result is just the other.
				String rv = hv.trim();
				String ev = xv.trim();
				String mid = "";
				if (rv.equalsIgnoreCase(ev)) {
					xv = "";
				}
				if (!hv.equals("") && !xv.equals("")) {
					mid = " +++ ";
					int ch = JOptionPane.showConfirmDialog(null, "Collision user:" + uid + "  text:" + hv + mid + xv,
							"Collision", JOptionPane.OK_CANCEL_OPTION);
					// Cancel stops the whole merge; cells and rows already written stay changed.
					if (ch == JOptionPane.CANCEL_OPTION) {
						return;
					}
				}
				setValueAt(hv + mid + xv, here, map[j]);
			}
		}
	}

	/**
	 * New columns start with width 0, which fitTable treats as keeping the table's own width.
	 */
	public int addColumn(String name) {
		ColMeta cm = new ColMeta();
		cm.name = name;
		cm.width = 0;
		metas.add(cm);
		dirty = true;
		fireTableStructureChanged();
		return metas.size() - 1;
	}

	public void renameColumn(int col, String name) {
		ColMeta cm = getMeta(col);
		cm.name = name;
		dirty = true;
		fireTableStructureChanged();
	}

	public int addRow() {
		return addRow(null);
	}

	/**
	 * Refuses to add a row while there are no columns and returns -1. The given list itself is
	 * stored, not a copy, so later changes to it show in the table.
	 */
	public int addRow(ArrayList x) {
		if (metas.size() == 0) {
			return -1;
		}
		if (x == null) {
			x = new ArrayList();
		}
		rows.add(x);
		dirty = true;
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
		return rows.size() - 1;
	}

	public void deleteRow(int r) {
		if (r == -1)
			return;
		rows.remove(r);
		dirty = true;
		fireTableRowsDeleted(r, r);
	}

	/**
	 * Removes the cell at the same index from each row long enough to have one, so the remaining
	 * cells stay aligned with the shifted columns.
	 */
	public void deleteColumn(int c) {
		metas.remove(c);
		int n = rows.size();
		for (int i = 0; i < n; i++) {
			ArrayList v = (ArrayList) rows.get(i);
			if (c < v.size()) {
				v.remove(c);
			}
		}
		dirty = true;
		fireTableStructureChanged();
	}

	/**
	 * Splits one line on tabs, returning the delimiters so empty fields survive: "a\t\tb" yields
	 * a, "", b. After each real value the following tab is consumed, so only a tab that starts the
	 * line or follows another tab produces an empty cell, and a trailing tab adds nothing.
	 */
	public static ArrayList stringToArray(String x) {
		ArrayList v = new ArrayList();
		StringTokenizer st = new StringTokenizer(x, "\t", true);
		String token = null;
		v.clear();
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			if (token.equals("\t")) {
				// skip over blank entries
				v.add("");
				continue;
			}
			v.add(loadConvert(token));
			// skip over token delimiter
			if (st.hasMoreTokens()) {
				token = st.nextToken();
			}
		}
		return v;
	}

	/**
	 * Uses the file's absolute path plus .lock, and an existing lock file means refusal. On
	 * success the empty file is left in place and remembered for clearLock; on refusal or I/O
	 * failure lockFile is reset to null so clearLock will not delete a lock this model did not
	 * create.
	 */
	public boolean makeLock(File f) {
		try {
			String p = f.getAbsolutePath() + ".lock";
			lockFile = new File(p);
			if (lockFile.exists()) {
				lockFile = null;
				return false;
			}
			BufferedWriter wr = new BufferedWriter(new FileWriter(lockFile));
			wr.close();
			return true;
		} catch (IOException ex) {
		}
		lockFile = null;
		return false;
	}

	public void clearLock() {
		if (lockFile != null) {
			try {
				if (lockFile.exists()) {
					lockFile.delete();
				}
			} catch (Exception e) {
			}
			lockFile = null;
		}
	}

	/**
	 * Copies stored widths onto the table's columns by position, so it expects view order to match
	 * model order; width 0 keeps the table's current width.
	 */
	public void fitTable(JTable t) {
		for (int i = 0; i < metas.size(); i++) {
			ColMeta cm = getMeta(i);
			if (cm.width == 0) {
				continue;
			}
			TableColumn col = t.getColumnModel().getColumn(i);
			col.setPreferredWidth(cm.width);
			col.setWidth(cm.width);
		}
	}

	/**
	 * Reads widths back from the view, mapping each view column to its model index; a width of 75,
	 * TableColumn's default, is not recorded and leaves that column's stored width as it was.
	 */
	public void fitModel(JTable t) {
		TableColumnModel cm = t.getColumnModel();
		int n = cm.getColumnCount();
		for (int i = 0; i < n; i++) {
			TableColumn c = cm.getColumn(i);
			int w = c.getWidth();
			if (w == 75) {
				continue;
			}
			int ix = t.convertColumnIndexToModel(i);
			ColMeta cmeta = getMeta(ix);
			cmeta.width = w;
		}
	}

	/**
	 * Parses the header line written by saveMeta: each tab-separated field is split on & and =,
	 * the first piece is the column name and later pieces are key and value pairs. For example
	 * "score&width=120&hbuckets=5" gives name score, width 120 and 5 buckets; settings not listed
	 * keep whatever a new ColMeta holds.
	 */
	public void loadMeta(String x) {
		ArrayList v = stringToArray(x);
		// ok, reconstruct metas
		metas = new ArrayList();
		for (int i = 0; i < v.size(); i++) {
			ColMeta cm = new ColMeta();
			String mline = (String) v.get(i);
			StringTokenizer st = new StringTokenizer(mline, "&=");
			while (st.hasMoreTokens()) {
				String tok = st.nextToken();
				if (cm.name == null) {
					cm.name = tok;
				} else if (tok.equals("width")) {
					cm.width = Integer.parseInt(st.nextToken());
				} else if (tok.equals("hmin")) {
					cm.min = new Double(st.nextToken()).doubleValue();
				} else if (tok.equals("hmax")) {
					cm.max = new Double(st.nextToken()).doubleValue();
				} else if (tok.equals("hbuckets")) {
					cm.buckets = Integer.parseInt(st.nextToken());
				} else if (tok.equals("hscale")) {
					cm.scale = Integer.parseInt(st.nextToken());
				} else if (tok.equals("statp")) {
					cm.statp = !"0".equals(st.nextToken());
				} else if (tok.equals("histop")) {
					cm.histop = !"0".equals(st.nextToken());
				}
			}
			metas.add(cm);
		}
	}

	ColMeta getMeta(int i) {
		return (ColMeta) metas.get(i);
	}

	/**
	 * Writes only values that differ from ColMeta's constants, so a default column is saved as its
	 * bare name, and stripmeta writes names alone. statp is written only when false and histop
	 * only when true, matching how loadMeta reads "0" as false.
	 */
	public void saveMeta(BufferedWriter wr, boolean stripmeta) throws IOException {
		int nc = metas.size();
		for (int i = 0; i < nc; i++) {
			if (i != 0) {
				wr.write("\t");
			}
			ColMeta cm = getMeta(i);
			wr.write(cm.name);
			if (!stripmeta) {
				if (cm.width != 0) {
					wr.write("&width=" + cm.width);
				}
				if (cm.min != ColMeta.MIN) {
					wr.write("&hmin=" + cm.min);
				}
				if (cm.max != ColMeta.MAX) {
					wr.write("&hmax=" + cm.max);
				}
				if (cm.buckets != ColMeta.BUCKETS) {
					wr.write("&hbuckets=" + cm.buckets);
				}
				if (cm.scale != ColMeta.SCALE) {
					wr.write("&hscale=" + cm.scale);
				}
				if (!cm.statp) {
					wr.write("&statp=0");
				}
				if (cm.histop) {
					wr.write("&histop=1");
				}
			}
		}
		wr.newLine();
	}

	public void loadFile(File x) {
		// The old lock is released before clear, because clear forgets lockFile and the old .lock
		// file could then no longer be deleted.
		clearLock();
		clear();
		// Without a lock the user may still open the file; lockFile then stays null.
		if (!makeLock(x)) {
			int ch = JOptionPane.showConfirmDialog(null, "Unable to write lock file. Open file anyway?", "",
					JOptionPane.YES_NO_OPTION);
			if (ch == JOptionPane.NO_OPTION) {
				return;
			}
		}
		try (BufferedReader bf = new BufferedReader(new FileReader(x))) {
			String mm = bf.readLine();
			// an empty file reads as a model with no columns
			loadMeta(mm == null ? "" : mm);
			String ln;
			while ((ln = bf.readLine()) != null) {
				addRow(stringToArray(ln));
			}
			// addRow set dirty for every row read, so dirty is reset once the whole file is in.
			dirty = false;
			loadedFile = x;
		} catch (IOException ex) {
			// On a read error the rows read so far stay in the model, but no file is recorded as
			// loaded.
			JOptionPane.showMessageDialog(null, "Unable to read file. " + ex.getMessage());
			loadedFile = null;
		}
		// Columns were replaced wholesale, so a structure change is fired rather than row events.
		fireTableStructureChanged();
	}

	private static void writeArray(BufferedWriter wr, ArrayList v) throws IOException {
		// Truncate empty column data at end of record
		int lastn = v.size() - 1;
		while (lastn >= 0) {
			String x = (String) v.get(lastn);
			if (x == null || "".equals(x)) {
				lastn--;
			} else {
				break;
			}
		}
		// lastn now counts the cells to write: ["a", "", null] trims to 1 and writes just a, while
		// null or empty cells before the last value still get their tab separators.
		lastn++;
		for (int i = 0; i < lastn; i++) {
			if (i != 0) {
				wr.write('\t');
			}
			String x = (String) v.get(i);
			if (x != null) {
				wr.write(saveConvert(x));
			}
		}
		wr.newLine();
	}

	private static String loadConvert(String x) {
		// this code handles cells which contain tabs
		// Sometimes a cell will be surrounded by dbl quotes
		// so we strip them off.
		int l = x.length();
		if (l >= 2 && x.charAt(0) == '"' && x.charAt(l - 1) == '"') {
			x = x.substring(1, l - 1);
		}

		// %%%%n and %%%%t are the escapes saveConvert writes for newline and tab; this quick check
		// returns plain cells untouched.
		if (x.indexOf("%%%%") == -1) {
			return x;
		}
		int ix;
		while ((ix = x.indexOf("%%%%n")) != -1) {
			x = x.substring(0, ix) + "\n" + x.substring(ix + 5);
		}
		while ((ix = x.indexOf("%%%%t")) != -1) {
			x = x.substring(0, ix) + "\t" + x.substring(ix + 5);
		}
		return x;
	}

	/**
	 * Escapes newlines and tabs so that a cell stays on one line and in one tab-separated field;
	 * loadConvert reverses it.
	 */
	private static String saveConvert(String x) {
		if (x.indexOf("\n") == -1 && x.indexOf("\t") == -1) {
			return x;
		}
		StringBuffer s = new StringBuffer();
		int n = x.length();
		for (int i = 0; i < n; i++) {
			char c = x.charAt(i);
			if (c == '\n') {
				s.append("%%%%n");
			} else if (c == '\t') {
				s.append("%%%%t");
			} else {
				s.append(c);
			}
		}
		return s.toString();
	}

	/**
	 * Asks for a path when no file is loaded or dialog is set; cancelling returns false and writes
	 * nothing.
	 */
	public boolean saveToFile(JFrame win, boolean dialog, boolean stripmeta) {
		File f2 = loadedFile;
		if (f2 == null || dialog) {
			JFileChooser jc = new JFileChooser(".");
			jc.setSelectedFile(f2);
			if (jc.showSaveDialog(win) != JFileChooser.APPROVE_OPTION) {
				return false;
			}
			f2 = jc.getSelectedFile();
		}
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(f2))) {
			saveMeta(bw, stripmeta);
			for (int i = 0; i < rows.size(); i++) {
				writeArray(bw, (ArrayList) rows.get(i));
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(null, "Unable to write file. " + ex.getMessage());
			return false;
		}
		// A stripped save lacks metadata, so the model stays dirty and keeps its current file
		// rather than adopting the stripped copy.
		if (!stripmeta) {
			dirty = false;
			loadedFile = f2;
		}
		return true;
	}

	/**
	 * Collects the non-empty values of one column, skipping commented-out rows.
	 */
	public ArrayList extractColumn(int col) {
		ArrayList ex = new ArrayList();
		int n = rows.size();
		for (int i = 0; i < n; i++) {
			String x = (String) getValueAt(i, col);
			if (x != null && !"".equals(x)) {
				if (!skippable(i)) {
					ex.add(x);
				}
			}
		}
		return ex;
	}

	/**
	 * Case-insensitive and returns the first match, so duplicate names resolve to the leftmost
	 * column.
	 */
	public int locateColumn(String name) {
		for (int i = 0; i < metas.size(); i++) {
			ColMeta cm = getMeta(i);
			if (name.equalsIgnoreCase(cm.name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Expects a non-empty rows array in ascending order, since the range is taken from its first
	 * and last entries: selecting rows 2, 5 and 7 reports "3 rows 3..8" followed by the first and
	 * last names. That label uses the name column, falling back to the user column, and each data
	 * column gets one summary line from a new Stat.
	 */
	public void describeSelection(int rows[], // list of selected rows
			ArrayList standardCols, // list of column numbers
			ArrayList otherCols, // list of column numbers
			StringBuffer out) {

		String allPrefix = "";
		int nc = rows.length;
		if (nc == getRowCount()) {
			allPrefix = "All ";
		}
		String ns = "" + allPrefix + nc + " rows";
		if (nc == 1) {
			ns = "" + allPrefix + "1 row";
		}

		String es = "" + (rows[0] + 1) + ".." + (rows[rows.length - 1] + 1);
		int hackNameColIx = locateColumn(NAME);
		if (hackNameColIx == -1) {
			hackNameColIx = locateColumn(USER);
		}
		if (hackNameColIx != -1) {
			String ns1 = (String) getValueAt(rows[0], hackNameColIx);
			String ns2 = (String) getValueAt(rows[rows.length - 1], hackNameColIx);
			es += " (" + ns1 + ".." + ns2 + ")";
		}
		String skipInfo = "";
		int skipCount = 0;
		for (int i = 0; i < rows.length; i++) {
			if (skippable(rows[i])) {
				skipCount++;
			}
		}
		if (skipCount != 0) {
			String ww = "rows";
			if (skipCount == 1) {
				ww = "row";
			}
			skipInfo = "\n" + skipCount + " " + ww + " commented out";
		}

		out.append(ns + " " + es + skipInfo + "\n\n");
		out.append("Standard header columns...\n");
		for (int i = 0; i < standardCols.size(); i++) {
			int j = ((Integer) standardCols.get(i)).intValue();
			out.append(getColumnName(j));
			out.append("\n");
		}
		out.append("\n");
		int nd = otherCols.size();
		if (nd == 1) {
			out.append("1 data column...\n");
		} else {
			out.append("" + nd + " data columns...\n");
		}
		for (int i = 0; i < nd; i++) {
			int j = ((Integer) otherCols.get(i)).intValue();
			Stat s = new Stat(this, j);
			out.append(s.getSummaryLine());
		}
	}

	public Stat[] getStats() {
		return stats;
	}

	public void computeStats() {
		int nc = metas.size();
		stats = new Stat[nc];
		for (int i = 0; i < nc; i++) {
			stats[i] = new Stat(this, i);
		}
	}

	/**
	 * A row is commented out when its name cell starts with //; when there is no name column, no
	 * row is.
	 */
	public boolean skippable(int row) {
		int nc = locateColumn(NAME);
		if (nc == -1) {
			return false;
		}
		String x = (String) getValueAt(row, nc);
		return (x != null && x.indexOf(COMMENT) == 0);
	}

	public int skipCount() {
		int count = 0;
		int n = rows.size();
		for (int i = 0; i < n; i++) {
			if (skippable(i)) {
				count++;
			}
		}
		return count;
	}

	public void trimColumnsLabel(ArrayList headers, String label) {
		int c = locateColumn(label);
		if (c != -1) {
			// Removes the Integer object, not the element at position c, because the list holds
			// column numbers.
			headers.remove(new Integer(c));
		}
	}

	/**
	 * Drops the standard columns and any whose name contains private (case-sensitive), leaving
	 * only data columns.
	 */
	public void trimColumns(ArrayList headers) {
		trimColumnsLabel(headers, TA);
		trimColumnsLabel(headers, EMAIL);
		trimColumnsLabel(headers, USER);
		trimColumnsLabel(headers, NAME);
		Iterator it = headers.iterator();
		while (it.hasNext()) {
			int ix = ((Integer) it.next()).intValue();
			if (getColumnName(ix).indexOf(PRIVATE) != -1) {
				it.remove();
			}
		}
	}

	/**
	 * Returns the indices of name, user, email and ta in that order, omitting any that are absent.
	 */
	public ArrayList standardColumns() {
		ArrayList sc = new ArrayList();
		int c1 = locateColumn(NAME);
		if (c1 != -1) {
			sc.add(new Integer(c1));
		}
		int c2 = locateColumn(USER);
		if (c2 != -1) {
			sc.add(new Integer(c2));
		}
		int c3 = locateColumn(EMAIL);
		if (c3 != -1) {
			sc.add(new Integer(c3));
		}
		int c4 = locateColumn(TA);
		if (c4 != -1) {
			sc.add(new Integer(c4));
		}
		return sc;
	}

	/**
	 * Sorts numerically when at least a third of the non-blank cells parse: 10 non-blank cells
	 * with 4 parsable gives 4 >= 3.3, so the sort is numeric.
	 */
	public void sort(int index, boolean reverse) {
		final int index2 = index;
		final boolean reverse2 = reverse;
		Stat s = new Stat(this, index);
		boolean numericSort = (s.parsable >= s.nonBlank * .33);
		Comparator comp;
		if (!numericSort) {
			comp = new Comparator() {
				public int compare(Object o1, Object o2) {
					ArrayList r1 = (ArrayList) o1;
					ArrayList r2 = (ArrayList) o2;
					String s1 = null;
					if (index2 < r1.size()) {
						s1 = (String) r1.get(index2);
					}
					String s2 = null;
					if (index2 < r2.size()) {
						s2 = (String) r2.get(index2);
					}
					if (s1 == null)
						s1 = "";
					if (s2 == null)
						s2 = "";
					// Prefixing zzz pushes cells containing // after most plain text in an
					// ascending sort.
					if (s1.indexOf(COMMENT) != -1) {
						s1 = "zzz" + s1;
					}
					if (s2.indexOf(COMMENT) != -1) {
						s2 = "zzz" + s2;
					}
					int v = s1.toLowerCase().compareTo(s2.toLowerCase());
					if (reverse2) {
						return -1 * v;
					} else {
						return v;
					}
				}
			};
		} else {
			comp = new Comparator() {
				public int compare(Object o1, Object o2) {
					ArrayList r1 = (ArrayList) o1;
					ArrayList r2 = (ArrayList) o2;
					String s1 = null;
					if (index2 < r1.size()) {
						s1 = (String) r1.get(index2);
					}
					String s2 = null;
					if (index2 < r2.size()) {
						s2 = (String) r2.get(index2);
					}
					// Missing or unparsable cells, including null ones whose parse throws, become
					// null and order before any number.
					Double d1 = null;
					Double d2 = null;
					try {
						d1 = Double.valueOf(s1);
					} catch (Exception ex) {
					}
					try {
						d2 = Double.valueOf(s2);
					} catch (Exception ex) {
					}
					int c;
					if (d1 == null && d2 == null) {
						c = 0;
					} else if (d2 == null) {
						c = 1; // items with missing info will appear as smaller
					} else if (d1 == null) {
						c = -1;
					} else {
						if (d1.doubleValue() < d2.doubleValue()) {
							c = -1;
						} else if (d1.doubleValue() > d2.doubleValue()) {
							c = 1;
						} else {
							c = 0;
						}
					}
					if (reverse2) {
						return -1 * c;
					} else {
						return c;
					}
				}
			};
		}
		// Rows are reordered in place, so row indices held elsewhere no longer point at the same
		// records.
		Collections.sort(rows, comp);
		fireTableDataChanged();
	}

}
