import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

// One of these is opened and used peering into the stat
// state for a single column.

public class StatDialog extends JDialog {
	GFrame gframe;
	GModel model;
	int col;
	Stat stat;			// slightly duplicative but convenient
	ColMeta meta;		// Meta data for this column

	JTextArea basic;	// summary to open with
	JTextArea text;		// larger scrollable text area below basic

	JCheckBox statc;	// show stats checkbox
	JCheckBox histoc;	// show histo checkbox
	JTextField mint;	// min field
	JTextField maxt;	// max field
	JTextField bucketst;// #buckets field
	JTextField scalet;	// scale field

	private void doUpdate() {
		// Non-numeric text throws NumberFormatException here, leaving meta partly updated and the
		// text area unchanged.
		meta.min = new Double(mint.getText()).doubleValue();
		meta.max = new Double(maxt.getText()).doubleValue();
		meta.buckets = Integer.parseInt(bucketst.getText());
		meta.scale = Integer.parseInt(scalet.getText());
		meta.statp = statc.isSelected();
		meta.histop = histoc.isSelected();
		// Settings go straight into the shared ColMeta, so reports pick them up without a separate
		// save.
		text.setText(stat.getUserText(meta));
	}

	public StatDialog(GFrame gframe, GModel model, int col, Stat stat) {
		// Modal, so the constructor blocks at setVisible until the dialog closes.
		super((GFrame)null, "Column Stats", true);	// a noisy modal dialog
		this.gframe = gframe;
		this.model = model;
		this.col = col;
		this.stat = stat;
		this.meta = model.getMeta(col);

		// Create panel with vertical (y) BoxLayout
		Container panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// The BoxLayout must belong to the same panel that becomes the content pane, or layout
		// fails.
		this.setContentPane(panel);	 // note: not "add" to this container

		// A summary at the top
		basic = new JTextArea(stat.getBasicText(true));
		basic.setEditable(false);
		// Mixed alignments in a Y-axis BoxLayout shift components sideways relative to each other.
		basic.setAlignmentX(.25f);
		panel.add(basic);

		// Text view of the stats for the current settings
		// Wrapped in a scrollpane
		text = new JTextArea();
		text.setEditable(false);
		text.setAlignmentX(.25f);
		JScrollPane scrollpane = new JScrollPane(text);
		scrollpane.setPreferredSize(new Dimension(250, 250));
		panel.add(scrollpane);

		panel.add(Box.createVerticalStrut(12));

		// Applies the settings and refreshes the text
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doUpdate();
			}
		};

		// checkboxes
		statc = new JCheckBox("Statistics enabled", meta.statp);
		panel.add(statc);
		statc.addActionListener(listener);

		panel.add(Box.createVerticalStrut(12));

		histoc = new JCheckBox("ASCII Histogram enabled", meta.histop);
		panel.add(histoc);
		histoc.addActionListener(listener);

		// Text fields
		JLabel label;
		panel.add(label = new JLabel("Min"));
		label.setAlignmentX(0);
		mint = new JTextField(5);
		mint.setText("" + meta.min);
		mint.setAlignmentX(0);
		panel.add(mint);
		mint.addActionListener(listener);

		panel.add(label = new JLabel("Max"));
		label.setAlignmentX(0);
		maxt = new JTextField(5);
		maxt.setText("" + meta.max);
		maxt.setAlignmentX(0);
		panel.add(maxt);
		maxt.addActionListener(listener);

		panel.add(label = new JLabel("Buckets"));
		label.setAlignmentX(0);
		bucketst = new JTextField(5);
		bucketst.setText("" + meta.buckets);
		bucketst.setAlignmentX(0);
		panel.add(bucketst);
		bucketst.addActionListener(listener);

		panel.add(label = new JLabel("Scale: Samples per *"));
		label.setAlignmentX(0);
		scalet = new JTextField(5);
		scalet.setText("" + meta.scale);
		scalet.setAlignmentX(0);
		panel.add(scalet);
		scalet.addActionListener(listener);

		// set up stat text area
		doUpdate();

		// Close button
		JButton close = new JButton("Close");
		close.setAlignmentX(0);
		panel.add(close);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				doClose();
			}
		});

		// Adds the window's close button behavior
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new StatDialogWindowListener(this));

		this.pack();
		// Must stay last: the modal show blocks until the dialog closes.
		this.setVisible(true);
	}

	public void doClose() {
		this.dispose();		// nix it
	}

}
