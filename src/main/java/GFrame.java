import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/*

  The main window: the table of one grade file, a status
  line, and the commands in the menus and the toolbar.
  Each command is an ActionAdapter on a public method here.

*/

public class GFrame extends JFrame {
	GModel model;
	FocussedTable table;
	JLabel status;
	JPanel toolbar;
	TableSelectionMonitor monitor;
	ArrayList rowActions = new ArrayList();		// enabled while a row is selected
	ArrayList columnActions = new ArrayList();	// enabled while a column is selected

	/**
	 * The window title is the bare file name, and the model is loaded from the full path.
	 */
	public GFrame(File f) {
		this(f.getName(), f.getPath());
	}

	/**
	 * doNew passes a null filename, and the tests show that such a window opens with no columns.
	 */
	public GFrame(String title, String filename) {
		super(title);
		model = new GModel(filename);

		// a block of rows and columns can be selected
		table = new FocussedTable(model);
		table.setCellSelectionEnabled(true);
		// keeps each column at its own width, the width that Save records
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		model.fitTable(table);
		monitor = new TableSelectionMonitor(table);
		monitor.setActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectionChanged();
			}
		});

		status = new JLabel(" ");
		toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		getContentPane().add(toolbar, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);

		MenuBar bar = new MenuBar();
		Menu file = new Menu("File");
		bar.add(file);
		command(file, "doNew", "New");
		command(file, "doOpen", "Open...");
		command(file, "doMerge", "Merge...");
		command(file, "doSave", "Save");
		command(file, "doSaveAs", "Save As...");
		command(file, "doSaveWithoutSettings", "Save Without Settings...");
		command(file, "doClose", "Close");
		command(file, "handleQuit", "Quit");

		Menu edit = new Menu("Edit");
		bar.add(edit);
		Action addRow = command(edit, "doAddRow", "Add Row");
		Action deleteRow = command(edit, "doDeleteRow", "Delete Row");
		rowActions.add(deleteRow);
		command(edit, "doAddColumn", "Add Column...");
		columnActions.add(command(edit, "doRenameColumn", "Rename Column..."));
		columnActions.add(command(edit, "doDeleteColumn", "Delete Column"));

		Menu column = new Menu("Column");
		bar.add(column);
		columnActions.add(command(column, "doSortAscending", "Sort Ascending"));
		columnActions.add(command(column, "doSortDescending", "Sort Descending"));
		Action stats = command(column, "doColumnStats", "Column Stats...");
		Action histogram = command(column, "doHistogram", "Histogram...");
		columnActions.add(stats);
		columnActions.add(histogram);

		Menu publish = new Menu("Publish");
		bar.add(publish);
		Action email = command(publish, "doEmail", "Email...");
		Action web = command(publish, "doWebPublish", "Web Publish...");
		rowActions.add(email);
		rowActions.add(web);
		setMenuBar(bar);

		toolbar.add(new ActionButton(addRow));
		toolbar.add(new ActionButton(deleteRow));
		toolbar.add(new ActionButton(stats));
		toolbar.add(new ActionButton(histogram));
		toolbar.add(new ActionButton(email));
		toolbar.add(new ActionButton(web));
		// Runs once before any selection exists, so every command in rowActions and columnActions
		// starts disabled. It must come after all actions have been added to those lists.
		selectionChanged();

		// closing the window goes through doClose()
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doClose();
			}
		});

		// The window is packed before it is shown, so it first appears at the size of its table
		// and toolbar.
		pack();
		setVisible(true);
	}

	// Makes the command's Action and its item in the menu
	private Action command(Menu menu, String methodName, String label) {
		Action action = new ActionAdapter(this, methodName, label);
		menu.add(new ActionMenuItem(action));
		return action;
	}

	public void doNew() {
		new GFrame(Marge.NAME, null);
	}

	public void doOpen() {
		File f = chooseFile();
		if (f != null) {
			new GFrame(f);
		}
	}

	public void doMerge() {
		File f = chooseFile();
		if (f != null) {
			merge(f);
		}
	}

	// Reads f into a second model and merges it into this one
	void merge(File f) {
		GModel other = new GModel(f.getPath());
		// Loading other takes a .lock on its file, as any open does. No window keeps other, so its
		// lock is dropped as soon as the merge ends.
		model.assimilate(other);
		other.clearLock();
	}

	// The file chosen in an open dialog, or null when cancelled
	private File chooseFile() {
		// The dialog starts in the working directory.
		JFileChooser chooser = new JFileChooser(".");
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile();
	}

	public void doSave() {
		save(false);
	}

	public void doSaveAs() {
		save(true);
	}

	// Writes only the column names in the first line
	public void doSaveWithoutSettings() {
		// This always asks for a file. The tests show the loaded file, its contents and the dirty
		// flag are left as they were.
		model.saveToFile(this, true, true);
	}

	// Keeps the column widths in the settings, then saves; false when nothing was saved
	private boolean save(boolean dialog) {
		model.fitModel(table);
		return model.saveToFile(this, dialog, false);
	}

	// Shows the selected column's summary, and enables the commands that need a selection
	void selectionChanged() {
		String text = " ";
		String tip = null;
		// A col of -1 means no column is selected. The status line then goes back to a single
		// space, which keeps its height.
		if (monitor.col != -1) {
			Stat stat = new Stat(model, monitor.col);
			text = stat.textSummary();
			tip = stat.getSummary();
		}
		status.setText(text);
		status.setToolTipText(tip);
		for (int i = 0; i < columnActions.size(); i++) {
			((Action) columnActions.get(i)).setEnabled(monitor.col != -1);
		}
		for (int i = 0; i < rowActions.size(); i++) {
			((Action) rowActions.get(i)).setEnabled(monitor.row != -1);
		}
	}

	public void doAddRow() {
		model.addRow();
	}

	public void doDeleteRow() {
		model.deleteRow(table.getSelectedRow());
	}

	public void doAddColumn() {
		String name = askColumnName(null);
		if (name != null) {
			model.addColumn(name);
		}
	}

	public void doRenameColumn() {
		String name = askColumnName(model.getColumnName(monitor.col));
		if (name != null) {
			model.renameColumn(monitor.col, name);
		}
	}

	// The name typed, or null when cancelled or empty
	private String askColumnName(String name) {
		name = JOptionPane.showInputDialog(this, "Column name:", name);
		// A name that is empty or only spaces adds or renames nothing. An answer of " " leaves the
		// column count unchanged.
		if (name == null || name.trim().equals("")) {
			return null;
		}
		return name.trim();
	}

	public void doDeleteColumn() {
		model.deleteColumn(monitor.col);
	}

	public void doSortAscending() {
		// The second argument means descending.
		model.sort(monitor.col, false);
	}

	public void doSortDescending() {
		model.sort(monitor.col, true);
	}

	public void doColumnStats() {
		new StatDialog(this, model, monitor.col, new Stat(model, monitor.col));
	}

	// Shows the numbers that a Stat of the column parsed
	public void doHistogram() {
		Stat stat = new Stat(model, monitor.col);
		ArrayList values = new ArrayList();
		// Only the values the Stat parsed as numbers are shown. The commented-out //Cy row's 100
		// is left out, so hw1 gives 9, 10 and 30.
		for (int i = 0; i < stat.doubles.length; i++) {
			values.add(new Double(stat.doubles[i]));
		}
		new JHistogramFrame(values);
	}

	public void doEmail() {
		new MailDialog(this, model, table.getSelectedRows(), selectedColumns());
	}

	public void doWebPublish() {
		new WebDialog(this, model, table.getSelectedRows(), selectedColumns());
	}

	// The selected columns' model indexes, less the standard and private ones
	private ArrayList selectedColumns() {
		int[] selected = table.getSelectedColumns();
		ArrayList cols = new ArrayList();
		for (int i = 0; i < selected.length; i++) {
			// The table's column order can differ from the model's once columns are dragged, so
			// each index is converted before use.
			cols.add(new Integer(table.convertColumnIndexToModel(selected[i])));
		}
		model.trimColumns(cols);
		return cols;
	}

	// Saves first if asked to; false when the window stays open
	public boolean doClose() {
		if (model.dirty) {
			int ch = JOptionPane.showConfirmDialog(this, "Save changes to " + getTitle() + "?", "Close",
					JOptionPane.YES_NO_CANCEL_OPTION);
			// Closing the prompt without choosing counts as Cancel.
			if (ch != JOptionPane.YES_OPTION && ch != JOptionPane.NO_OPTION) {
				return false;
			}
			// When the save fails or its dialog is cancelled, the window stays open and keeps its
			// lock.
			if (ch == JOptionPane.YES_OPTION && !save(false)) {
				return false;
			}
		}
		// The lock is removed only once the window is sure to close.
		model.clearLock();
		dispose();
		return true;
	}

	// Closes every main window, stopping at the first one kept open
	public void handleQuit() {
		// getFrames also lists frames that were already disposed, so isDisplayable skips those
		// closed earlier.
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof GFrame && frames[i].isDisplayable() && !((GFrame) frames[i]).doClose()) {
				return;
			}
		}
		// The process exits only after every main window has agreed to close.
		System.exit(0);
	}
}
