/*
 * Drives the Column Stats dialog and the histogram window through GFrame's column commands. setUp
 * writes a fresh grade file, opens a window on it and selects a cell of hw1, because both commands
 * read the monitor's column. Column Stats runs on a thread of its own and is joined after its
 * dialog closes. The histogram is opened on the event thread and found with Gui.waitFor, and its
 * private bucket counts are read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Before;
import org.junit.Test;

// Column Stats and the histogram window, opened on the hw1 column (9, 10 and 30; 100 is commented out)
public class ColumnStatsTest extends Gui {
	GFrame frame;
	File file;

	@Before
	public void setUp() throws Exception {
		file = Gui.write(tmp.newFile("g.txt"), Gui.GRADES);
		frame = Gui.open(file);
		// Row 0, column 3 is an hw1 cell, so monitor.col becomes 3 before any column command runs.
		Gui.select(frame, 0, 3, false);
	}

	@Test
	public void statsDialogShowsTheColumnAndKeepsItsSettings() throws Exception {
		// doColumnStats waits on its dialog, so it runs apart from the test thread, and the join
		// below returns once doClose has ended it.
		Thread t = Gui.start(new Runnable() {
			public void run() {
				frame.doColumnStats();
			}
		});
		final StatDialog d = (StatDialog) Gui.waitFor(StatDialog.class);
		assertTrue(d.basic.getText().contains("Commented out:1\n"));
		// Only 9, 10 and 30 are counted: mean 49 / 3 = 16.33, and the middle of three sorted
		// values is 10.
		assertEquals("(Count=3  Mean=16.33  Median=10)\n", d.text.getText());
		Gui.onEdt(new Runnable() {
			public void run() {
				d.bucketst.setText("2");
				d.scalet.setText("2");
				d.histoc.doClick();
			}
		});
		// buckets from the top: [55, 100) holds none, [10, 55) holds 10 and 30; 9 is below min
		assertEquals("(Count=3  Mean=16.33  Median=10)\n55.0:\n10.0:*\n", d.text.getText());
		Gui.onEdt(new Runnable() {
			public void run() {
				d.doClose();
			}
		});
		t.join();

		// The dialog's bucket and scale values are written as settings on the hw1 header, beside
		// hmin, which comes back as 10.0 although the file read 10.
		frame.doSave();
		assertTrue(new String(Files.readAllBytes(file.toPath()))
				.contains("\thw1&hmin=10.0&hbuckets=2&hscale=2&histop=1\t"));
	}

	/**
	 * counts is a private field of JHistogram, so it is made accessible and read from the frame's
	 * histogram.
	 */
	private int[] counts(JHistogramFrame h) throws Exception {
		Field counts = JHistogram.class.getDeclaredField("counts");
		counts.setAccessible(true);
		return (int[]) counts.get(h.histogram);
	}

	@Test
	public void histogramCountsTheColumnIntoBuckets() throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				frame.doHistogram();
			}
		});
		final JHistogramFrame h = (JHistogramFrame) Gui.waitFor(JHistogramFrame.class);
		assertEquals(Arrays.asList(new Double[] { 9.0, 10.0, 30.0 }), h.histogram.getValues());
		// With the default buckets, the asserted counts put 9, 10 and 30 in buckets 0, 1 and 3 of
		// ten.
		assertEquals("[1, 1, 0, 1, 0, 0, 0, 0, 0, 0]", Arrays.toString(counts(h)));

		Gui.onEdt(new Runnable() {
			public void run() {
				// With max 20 and 2 buckets, 30 falls outside, so only 9 and 10 are counted, one
				// per bucket. postActionEvent fires the field's listeners as pressing Enter would.
				h.maxt.setText("20");
				h.bucketst.setText("2");
				h.bucketst.postActionEvent();
			}
		});
		assertEquals("[1, 1]", Arrays.toString(counts(h)));
	}

	@Test
	public void saveImageWritesAJpegOfTheHistogram() throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				frame.doHistogram();
			}
		});
		JHistogramFrame h = (JHistogramFrame) Gui.waitFor(JHistogramFrame.class);
		File jpeg = new File(tmp.getRoot(), "h.jpg");
		// The Save Image command opens a file dialog, so the click runs on its own thread while
		// Gui.choose answers with h.jpg.
		Thread t = Gui.clickLater(h, "Save Image File...");
		Gui.choose(jpeg);
		t.join();

		// The file is checked by what ImageIO finds in it: a JPEG reader, and an image the size of
		// the histogram component.
		ImageInputStream in = ImageIO.createImageInputStream(jpeg);
		ImageReader reader = (ImageReader) ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		assertEquals("JPEG", reader.getFormatName());
		assertEquals(h.histogram.getWidth(), reader.getWidth(0));
		assertEquals(h.histogram.getHeight(), reader.getHeight(0));
		in.close();
	}
}
