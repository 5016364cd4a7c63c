import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/*

  Dialog that publishes the selected grade rows
  as one web page directory per user

*/

public class WebDialog extends JDialog {
	GFrame gframe;
	GModel model;
	int [] rows;
	ArrayList cols;

	// Elements of the gui
	JTextField path;
	String pString;
	JTextArea header;
	String hString;
	JLabel status;
	JProgressBar progress;
	boolean writing;

	private void extractStrings()
	{
		// extract the strings
		pString = path.getText().trim();
		hString = header.getText().trim();

		// save them into our preferences
		Marge.prefs.set("webpath", pString);
		Marge.prefs.set("webheader", hString);
	}

    public WebDialog(GFrame gframe, GModel model, int[] rows, ArrayList cols) {
        super(gframe, "Web Publish", true);	// a noisy modal dialog
		this.gframe = gframe;
		this.model = model;
		this.rows = rows;
		this.cols = cols;

		// Description of this write operation
		StringBuffer buf = new StringBuffer();
		ArrayList standArgs = model.standardColumns();
		model.describeSelection(rows, standArgs, cols, buf);
		// Puts the standard columns first, changing the caller's list, so they lead every report
		// table.
		cols.addAll(0, standArgs);

		// Hookum GUI
        Container panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        setContentPane(panel);

		// Description of selection
		JTextArea info = new JTextArea(buf.toString());
		info.setEditable(false);
		info.setMinimumSize(new Dimension(200,50));
		panel.add(new JScrollPane(info));
		panel.add(Box.createVerticalStrut(18));

		// Path
		JLabel label = new JLabel("Parent path for student report directories:");
		panel.add(label);
		label.setAlignmentX(0);
		this.path = new JTextField(40);
		path.setAlignmentX(0);
		path.setText(Marge.prefs.get("webpath"));
		panel.add(path);

		// choose button
		JButton choose = new JButton("Choose");
		panel.add(choose);
		choose.setAlignmentX(0);
		choose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser(".");
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int result = chooser.showOpenDialog(WebDialog.this);
				if (result == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					path.setText(file.getAbsolutePath());
				}
			}
		});
		panel.add(Box.createVerticalStrut(18));

		// Header text
		label = new JLabel("Header (e.g. CS108 grade records <criteria-url>):");
		panel.add(label);
		label.setAlignmentX(0);
		this.header = new JTextArea(5,40);
		header.setText(Marge.prefs.get("webheader"));
		header.setAlignmentX(0);
		panel.add(header);
		panel.add(Box.createVerticalStrut(18));

		// Status line
		this.status = new JLabel("Ready");
		status.setAlignmentX(0);
		status.setMinimumSize(new Dimension(200,20));
		panel.add(status);

		// Progress bar
		this.progress = new JProgressBar(0, 0, 10);
		progress.setAlignmentX(0);
		panel.add(progress);

		// Publish button
		JButton publish = new JButton("Publish To Web");
		publish.setAlignmentX(0);
		panel.add(publish);
		publish.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				publish();
			}
		});

		panel.add(Box.createVerticalStrut(10));

		// Close button
		JButton close = new JButton("Close");
		close.setAlignmentX(0);
		panel.add(close);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doClose();
			}
		});



		// Adds the window's close button behavior
		this.addWindowListener(new WebDialogWindowListener(this));

		this.pack();
		this.setVisible(true);
	}

	public void doClose() {
		// Saves the typed path and header even when nothing was published.
		extractStrings();
		this.dispose();		// nix it
	}

	// Writes a report directory for each selected row.
	// Stops early if the user cancels after an error.
	public void publish()
	{
		// Refreshes statistics so reports show current data.
		model.computeStats();

		// Need to find a 'user' column - that's the only reason
		// we're in here anyway...
		int userCol = model.locateColumn("user");
		if (userCol==-1) {
			JOptionPane.showMessageDialog(null, "Need a 'user' column in the data to do web publishing");
			return;
		}

		// extract the strings
		extractStrings();

		// Check the tokens
		if (pString.equals("")) {
			JOptionPane.showMessageDialog(null, "Need a destination path to do web publishing");
			return;
		}
		File parent=null;
		try {
			parent = new File(pString);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Unable to parse the path:" + pString);
			return;
		}


		// Iterate the list of marged rows
		progress.setMaximum(rows.length);
		for (int index=0; index<rows.length; index++)
		{
			int row = rows[index];
			String user = (String)model.getValueAt(row, userCol);	// get the student's user string

			// Update the status line
			// Just the index and the user string at the moment
			status.setText(""+index+" "+user);
			// Publishing runs on the event thread, so forced repaints are the only way progress
			// shows during the loop.
			status.paintImmediately(0, 0, status.getWidth(), status.getHeight());
			progress.setValue(index+1);							// update progress
			progress.paintImmediately(0, 0, progress.getWidth(), progress.getHeight());

			// Write this out, or report the error
			if (!model.skippable(row))
			{
				if (user==null || user.equals(""))
				{
					JOptionPane.showMessageDialog(null, "Unable to write row because the user string is empty. Row:"+row);
				}
				else try {
					writeRow(parent, user, hString, row);
				} catch (Exception e)
				{
					int opt = JOptionPane.showConfirmDialog(null, "Unable to write the '" + user + "' row because:" + e.getMessage(), "Web Publish Error", JOptionPane.OK_CANCEL_OPTION);
					// OK or closing the error box continues with the next row; only Cancel stops
					// the loop.
					if (opt==JOptionPane.CANCEL_OPTION) {
						status.setText("interrupted");
						return;
					}
				}
			}
		}
		status.setText("All done");
		return;
	}

	// Writes the .htaccess and .html files for one user
	public void writeRow(File parent, String user, String header, int row)
	throws Exception {
		// user directory under the parent directory
		if (user.indexOf('\n') != -1 || user.indexOf('\r') != -1)
			throw new Exception("User string contains a line break:" + user);
		File userdir = new File(parent, user);
		// Rejects user strings such as "../x" that resolve outside the parent after
		// canonicalization.
		if (!isInside(parent, userdir))
			throw new Exception("User directory is outside the parent path:" + userdir);
		if (!userdir.exists()) {
			// Only a single directory level is created, so the parent must already exist.
			if (!userdir.mkdir())
				throw new Exception("Could not create directory:" + userdir);
		}

		// .htaccess - restricts the directory to the user
		File acc = new File(userdir, ".htaccess");
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(acc))) {
			bw.write("AuthType StanfordAuth");
			bw.newLine();
			bw.write("require user " + user);
			bw.newLine();
		} catch (Exception e) {
			throw new Exception("could not write .htaccess file:" + e);
		}

		// index.html - generated from column data
		File outfile = new File(userdir, "index.html");
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(outfile))) {
			writeReport(bw, user, header, row);
		} catch (Exception e) {
			throw new Exception("could not write index.html file:" + e);
		}
	}

	// True if dir lies strictly below parent
	private static boolean isInside(File parent, File dir) throws IOException {
		String base = parent.getCanonicalPath();
		// The trailing separator keeps "/a/bc" from counting as inside "/a/b"; the parent itself
		// also fails, since its path lacks that separator.
		if (!base.endsWith(File.separator)) base = base + File.separator;
		return dir.getCanonicalPath().startsWith(base);
	}

	// Writes the <html> page to display
	// the selected elements for a single user.
	public void writeReport(BufferedWriter bw, String user, String header, int row) throws IOException {
		bw.write("<html><head><title>");
		bw.write(user);
		bw.write("</title></head><body>");
		bw.newLine();

		// header as is
		bw.write("<p>");
		// Header and cell values go into the page without escaping, so HTML in them is rendered.
		bw.write(header);

		// User's data, one per row in a table
		bw.write("<table border=1>\n");
		for (Iterator iter=cols.iterator(); iter.hasNext();)
		{
			int col = ((Integer)iter.next()).intValue();
			// cols holds Integer model column indexes that index the model's stats array.
			Stat stat = model.getStats()[col];

			// Column name
			bw.write("<tr><td>");
			bw.write(stat.title);
			bw.write("</td><td>");

			// Column data at this row
			String val = (String)model.getValueAt(row, col);
			if (val!=null)
				bw.write(val);

			bw.write("</td></tr>");
			bw.newLine();

			// Stats and histogram text, if any
			String statString = stat.getReportText();

			if (statString.length()>0)
			{
				bw.write("<tr><td>");
				bw.write("<pre>");
				bw.write(statString);
				bw.write("</pre>");
				bw.write("</td></tr>");
				bw.newLine();
			}
		}
		bw.write("</table>");

		// Version string
		bw.write(Marge.versionString());
		bw.newLine();

		// That's it folks
		bw.write("</body></html>");
		bw.newLine();
	}
}
