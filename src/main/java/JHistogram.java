/*
 * Counts a collection of numbers into equal-width buckets between min and max and paints them as a
 * bar chart, with each bucket's lower bound shown underneath. Each setter that changes the range,
 * scale or values calls computeCounts, and setBuckets does so when the count changes.
 * computeCounts rebuilds bounds and counts and repaints, so paintComponent only reads those
 * arrays.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

class JHistogram extends JComponent {

	/**
	 * Must hold Number objects, since countRange casts each element.
	 */
	private Collection values;

	private double min;
	private double max;
	private int buckets;
	private double bounds[];
	private int counts[];
	/**
	 * The count that fills the full plot height.
	 */
	private int scale;

	Image image;

	DecimalFormat format = new DecimalFormat();

	public static final int INSET = 4;
	public static final int BOTTOM = 20;

	public JHistogram(int w, int h) {
		setPreferredSize(new Dimension(w, h));
		buckets = 10;
		scale = 100;
		min = 0;
		max = 1000;
		values = new ArrayList();
		computeCounts();
	}

	public void setImage(Image im) {
		image = im;
		repaint();
	}

	public void setValues(Collection v) {
		values = v;
		computeCounts();
	}

	public Collection getValues() {
		return values;
	}

	private int countRange(double low, double high, boolean top) {
		int c = 0;
		Iterator it = values.iterator();
		while (it.hasNext()) {
			Number n = (Number) it.next();
			double d = n.doubleValue();
			if (d >= low) {
				if (d < high || (top && d <= high)) {
					c++;
				}
			}
		}
		return c;
	}

	/**
	 * Each bucket is q wide and half-open except the last, which also takes max: with min 0, max
	 * 1000 and 10 buckets, bucket 0 is [0,100) and bucket 9 is [900,1000]. Values outside min..max
	 * are not counted.
	 */
	private void computeCounts() {
		counts = new int[buckets];
		bounds = new double[buckets];
		if (buckets > 0) {
			double q = (max - min) / buckets;
			for (int i = 0; i < buckets; i++) {
				bounds[i] = min + i * q;
				counts[i] = countRange(bounds[i], bounds[i] + q, (i == buckets - 1));
			}
		}
		repaint();
	}

	public int getBuckets() {
		return buckets;
	}

	/**
	 * Zero is raised to one, and the recount is skipped when the count does not change.
	 */
	public void setBuckets(int n) {
		if (n == 0) {
			n = 1;
		}
		if (n != buckets) {
			buckets = n;
			computeCounts();
		}
	}

	public double getMin() {
		return min;
	}

	public void setMin(double d) {
		min = d;
		computeCounts();
	}

	public double getMax() {
		return max;
	}

	public void setMax(double d) {
		max = d;
		computeCounts();
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int x) {
		scale = x;
		computeCounts();
	}

	/**
	 * Expects one number per line; the parsed values replace the current ones.
	 */
	public void loadFile(File f) {
		try (BufferedReader bf = new BufferedReader(new FileReader(f))) {
			Collection dx = new ArrayList();
			String line;
			while ((line = bf.readLine()) != null) {
				dx.add(new Double(line));
			}
			setValues(dx);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, "Unable to read file. " + ex.getMessage());
		}
	}

	public void paintComponent(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.black);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

		int w = getWidth() - 2 * INSET;
		int h = getHeight() - 2 * INSET - BOTTOM;

		// Bar height is h * count / scale, so with h at 100 and scale at 100 a count of 25 draws
		// 25 pixels. Labels show each lower bound with at most one decimal.
		float yscale = (float) h / (float) scale;
		float xscale = (float) w / (float) buckets;

		for (int i = 0; i < buckets; i++) {
			int x = (int) (i * xscale);
			int y = (int) (h * ((float) counts[i] / (float) scale));
			int y0 = (h - y);
			g.setColor(Color.lightGray);
			g.fillRect(x + INSET + 2, y0 + INSET, (int) xscale - INSET, y);
			g.setColor(Color.black);
			format.setMaximumFractionDigits(1);
			g.drawString(format.format(bounds[i]), INSET + x + (int) (xscale / 2) - 7, h + (INSET + BOTTOM) - 4);
		}
	}
}
