import java.awt.Frame;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JDialog;

// Values and stats for a single column
public class Stat {
	/**
	 * Shared with the dialogs and reports; the constructor reads the column name and values from
	 * it, so it must be populated first.
	 */
	public GModel model;	// model this info is based on
	public int col;			// column this stat is for
	public double median;
	public double mean;
	public String medianErr;
	public String medianString;
	public String meanString;
	public String title;
	int raw;
	int skips;
	int rows;
	int nonBlank;
	int parsable;

	/**
	 * Only the values that parsed as numbers, sorted ascending once computeStats runs.
	 */
	double[] doubles;

	Stat(GModel model, int col) {
		this.model = model;
		this.col = col;
		title = model.getColumnName(col);
		// -1 marks counts and median as not yet computed until extractDoubles and computeStats
		// fill them in.
		parsable = -1;
		nonBlank = -1;
		rows = -1;
		skips = -1;
		raw = -1;
		median = -1;

		// Order matters: computeStats sums and sorts the array that extractDoubles builds.
		extractDoubles();
		computeStats();
	}

	// Returns a short description of a Stat
	public String textSummary() {
		// Median appears only when at least three quarters of the non-blank cells parsed, e.g. 8
		// numeric of 10 non-blank passes, 7 of 10 does not.
		if (median != -1 && mean != -1 && parsable >= .75 * nonBlank)
			return "'" + title + "' (median:" + median + ")";
		else return "'" + title + "'";
	}

	// Turns a column into an array of doubles
	public void extractDoubles() {
		// Entries are cast to String below, so the model must return strings here.
		ArrayList column = model.extractColumn(col);
		ArrayList alist = new ArrayList();
		for (int i=0; i<column.size(); i++) {
			String item = (String)column.get(i);
			try {
				// Cells that fail to parse are dropped without notice, so parsable can be smaller
				// than nonBlank.
				double d = Double.valueOf(item).doubleValue();
				alist.add(new Double(d));
			} catch (Exception e) {}
		}

		// copy to array of doubles
		doubles = new double[alist.size()];
		for (int i=0; i<alist.size(); i++) doubles[i] = ((Double)alist.get(i)).doubleValue();

		// Some details about the column
		raw = model.getRowCount();
		skips = model.skipCount();
		// Rows left after commented-out rows are removed; numericOk compares parsable against
		// this.
		rows = raw-skips;
		nonBlank = column.size();
		parsable = alist.size();
	}

	// Do stats, like median, avg, etc.
	public void computeStats() {
		double sum=0;
		for (int i=0; i<doubles.length; i++) sum += doubles[i];
		// Sorting after summing keeps the mean unaffected and gives the median its order.
		Arrays.sort(doubles);

		// Fill in the stat info
		mean = -1;
		// -1 doubles as the no-data marker, so a real mean or median of -1 reads as missing in
		// getStatText and textSummary.
		median = -1;

		int len = doubles.length;
		if (len>0) {
			mean = sum/len;
			// Odd length takes the middle value: {1,3,9} gives 3. Even length averages the two
			// middles: {1,3,5,9} gives 4.0.
			if (len%2==1)
				median = doubles[len/2];
			else
				median = (doubles[len/2] + doubles[len/2-1])/2.0;
			medianErr = "";
		}

		// Format is static and shared by every Stat; two fraction digits turns 2.3456 into "2.35".
		form.setMaximumFractionDigits(2);
		meanString	= form.format(mean);
		medianString = form.format(median);
	}
	static DecimalFormat form = new DecimalFormat();

	// If more than half of the rows are parsable (and there is
	// more than one row), stats are enabled.
	public boolean numericOk() {
		// Integer division: with 5 rows, more than 2 must parse, so 3 is enough.
		return parsable > rows/2 && rows > 1;
	}

	// Returns a detailed html summary of a Stat
	public String getSummary() {
		StringBuffer buf = new StringBuffer();

		buf.append("<html>\n");
		buf.append("<h2>" + title + "</h2>\n");
		buf.append("<ul>");
		buf.append("<li>Column number:" + col);
		buf.append("<li>Rows:" + rows);
		buf.append("<li>Non-blank rows:" + nonBlank);
		buf.append("<li>Numeric rows:" + parsable);
		if (numericOk()) {
			buf.append("<li><b>Median:" + medianString + "</b>");
			buf.append("<li><b>Mean:" + meanString + "</b>");
		}
		buf.append("</ul>");
		buf.append("</html>");

		return buf.toString();
	}

	// Returns a one line summary
	// of a particular stat along with a plus
	// if stats or histogram is enabled.
	public String getSummaryLine() {
		ColMeta meta = model.getMeta(col);
		StringBuffer buf = new StringBuffer();
		buf.append(title);
		if (numericOk() && meta.statp) buf.append(" + statistics");
		if (numericOk() && meta.histop) buf.append(" + histogram");
		buf.append("\n");
		return buf.toString();
	}

	// Returns the basic text summary of a Stat, with an option to
	// include the details like how many rows.
	public String getBasicText(boolean detailed) {
		StringBuffer buf = new StringBuffer();

		buf.append("Title:" + title + "\n");
		if (detailed) {
			buf.append("Total rows:" + raw + "\n");
			buf.append("Commented out:" + skips + "\n");
			buf.append("Total - Commented:" + rows + "\n");
			buf.append("Non-blank:" + nonBlank + "\n");
			buf.append("Numeric:" + parsable + "\n");
		}

		return buf.toString();
	}

	// Returns the median / mean numerical summary line text of a Stat
	public String getStatText() {
		StringBuffer buf = new StringBuffer();
		buf.append("(Count=" + parsable);
		if (mean != -1) {
			buf.append("  Mean=");
			buf.append(meanString);
		}
		if (median != -1) {
			buf.append("  Median=");
			buf.append(medianString);
		}
		buf.append(")\n");
		return buf.toString();
	}

	// Returns the formatted buckets for a numeric histogram.
	// Given the buckets, max, min, and scale values
	// Scans the entire array and outputs the asterisks according
	// to the scale factor.
	// Returns a multi-line string with one line per bucket.
	public String getHistoText(ColMeta meta) {

		// Example: min 0, max 100, 4 buckets gives width 25.
		double width = (meta.max - meta.min) / meta.buckets;

		StringBuffer buf = new StringBuffer();
		// Sentinel upper bound so the first, highest bucket catches everything at or above its
		// lower edge.
		double hi = 10000000000.0D;
		for (int bucket=0; bucket<meta.buckets; bucket++) {

			// Format for bucket number:
			NumberFormat f;
			if (meta.max > 100) f = new DecimalFormat("000");
			else if (meta.max > 10) f = new DecimalFormat("00.0");
			else f = new DecimalFormat("0.00");

			// Buckets run from the top down; the lower edge of bucket 0 is max - width, e.g. 75.
			double val = meta.max - width * (bucket+1);
			StringBuffer label = new StringBuffer(f.format(val));
			buf.append(label + ":");

			// Scan data set, accumulate existing values
			int count = 0;
			for (int i=0; i<doubles.length; i++) {
				// Half-open interval [val, hi) keeps a value from counting in two buckets; values
				// below min are never counted.
				if (doubles[i]>=val && doubles[i]<hi) count++;
			}
			// The next lower bucket ends where this one began.
			hi = val;

			// Scale number of *'s
			int asterisks = Math.round((float)count / meta.scale);
			for (int j=0; j<asterisks; j++) buf.append("*");
			buf.append("\n");
		}

		return buf.toString();
	}

	// Returns the GUI user versions of both stats & histogram.
	// Using the extra wording not in the report version.
	public String getUserText(ColMeta meta) {
		StringBuffer buf = new StringBuffer();
		if (meta.statp) {
			if (!this.numericOk())
				buf.append("Statistics: not available because the data is not numeric\n");
			else
				buf.append(this.getStatText());
		}
		if (meta.histop) {
			if (!this.numericOk())
				buf.append("Histogram: not available because the data is not numeric\n");
			else
				buf.append(this.getHistoText(meta));
		}
		return buf.toString();
	}

	// Returns the histogram & stats text as used in reports.
	public String getReportText() {
		StringBuffer buf = new StringBuffer();
		ColMeta meta = model.getMeta(col);

		// Heading line
		boolean blank = true;
		if ((meta.statp || meta.histop) && numericOk()) {
			buf.append(title);
			buf.append(" statistics\n");
			blank = false;
		}

		// Stats
		if (meta.statp && numericOk()) {
			buf.append(getStatText());
		}

		// Histogram
		if (meta.histop && numericOk()) {
			buf.append(getHistoText(meta));
		}

		// Trailing blank line
		if (!blank) {
			buf.append("\n");
		}

		return buf.toString();
	}

	// Pops up an empty dialog titled with the column name.
	public JDialog statDialog() {
		JDialog dialog = new JDialog((Frame)null, "Stat:"+title);

		dialog.pack();
		dialog.setVisible(true);
		return dialog;
	}

}
