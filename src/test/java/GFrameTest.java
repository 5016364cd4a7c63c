/*
 * Checks the main window on a grade file. It covers what the window shows once open and the lock
 * file kept beside the file while it is open. It also runs the File commands New, Open, Save, Save
 * As, Save Without Settings, Merge, Close and Quit. A command that shows a modal dialog runs on a
 * Gui.start thread while Gui.choose or Gui.answer responds. That thread is joined before the
 * results are checked, and frameTitled finds the windows that New and Open create.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Menu;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Test;

// The main window on a grade file, and its File commands
public class GFrameTest extends Gui {
	@Test
	public void opensTheFileAndCloseRemovesItsLock() throws Exception {
		final File f = Gui.write(tmp.newFile("g.txt"), Gui.GRADES);
		final GFrame frame = Gui.open(f);
		// The lock is the file's absolute path with .lock added; doClose removes it through
		// model.clearLock.
		File lock = new File(f.getAbsolutePath() + ".lock");
		assertTrue(frame.isShowing());
		assertEquals("g.txt", frame.getTitle());
		assertEquals(5, frame.table.getColumnCount());
		assertEquals("hw1", frame.table.getColumnName(3));
		assertEquals(4, frame.table.getRowCount());
		assertEquals("Dee", frame.table.getValueAt(3, 0));
		// 120 is the width=120 setting on the name header of GRADES; the table keeps that width
		// because auto-resize is off.
		assertEquals(120, frame.table.getColumnModel().getColumn(0).getWidth());
		assertTrue(lock.exists());

		// each load closes the file it read
		int open = new File("/proc/self/fd").list().length;
		Gui.onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < 20; i++) {
					frame.model.loadFile(f);
				}
			}
		});
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
		// Reloading replaces the rows rather than adding to them, so the count stays 4.
		assertEquals(4, frame.table.getRowCount());

		// The model is unchanged, so doClose asks nothing, clears the lock, disposes the window
		// and returns true.
		assertTrue(frame.doClose());
		assertFalse(lock.exists());
		assertFalse(frame.isDisplayable());

		// an empty file opens with no columns
		assertEquals(0, Gui.open(Gui.write(tmp.newFile("empty.txt"), "")).table.getColumnCount());
	}

	@Test
	public void everyMenuItemRunsAMethodOfTheWindow() throws Exception {
		GFrame frame = Gui.open(Gui.write(tmp.newFile("g.txt"), Gui.GRADES));
		int items = 0;
		// Each of the 19 items holds an ActionAdapter whose methodName must match a public method
		// of GFrame taking no arguments, since getMethod with no parameter types finds only that.
		for (int i = 0; i < frame.getMenuBar().getMenuCount(); i++) {
			Menu menu = frame.getMenuBar().getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++, items++) {
				ActionAdapter action = (ActionAdapter) menu.getItem(j).getActionListeners()[0];
				assertNotNull(GFrame.class.getMethod(action.methodName));
			}
		}
		assertEquals(19, items);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	// The showing GFrame titled so, or null
	private static GFrame frameTitled(String title) {
		// Frame.getFrames also returns windows already disposed, so only the showing ones are
		// matched.
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof GFrame && frames[i].isShowing() && frames[i].getTitle().equals(title)) {
				return (GFrame) frames[i];
			}
		}
		return null;
	}

	@Test
	public void newAndOpenMakeWindows() throws Exception {
		final GFrame frame = Gui.open(Gui.write(tmp.newFile("g.txt"), Gui.GRADES));
		File other = Gui.write(tmp.newFile("other.txt"), "name\tuser\nEve\teve\n");
		Gui.onEdt(new Runnable() {
			public void run() {
				frame.doNew();
			}
		});
		// doNew passes a null filename, which gives a window titled Marge.NAME with no columns.
		assertEquals(0, frameTitled(Marge.NAME).table.getColumnCount());

		Thread t = Gui.start(new Runnable() {
			public void run() {
				frame.doOpen();
			}
		});
		// The file chosen in doOpen's dialog opens in a new window, which locks it as the first
		// window locked its own.
		Gui.choose(other);
		t.join();
		GFrame opened = frameTitled("other.txt");
		assertEquals("Eve", opened.table.getValueAt(0, 0));
		assertTrue(new File(other.getAbsolutePath() + ".lock").exists());
	}

	@Test
	public void saveKeepsRowsAndColumnSettings() throws Exception {
		File f = Gui.write(tmp.newFile("g.txt"), Gui.GRADES);
		final GFrame frame = Gui.open(f);
		Gui.onEdt(new Runnable() {
			public void run() {
				// A cell and a column's preferred width change before saving. validate lays the
				// table out so the width takes effect, and save copies it into the settings
				// through fitModel.
				frame.table.setValueAt("11", 0, 3);
				frame.table.getColumnModel().getColumn(1).setPreferredWidth(90);
				frame.validate();
				frame.doSave();
			}
		});
		assertFalse(frame.model.dirty);
		String saved = read(f);
		// The saved text is GRADES with three changes: hmin written back as 10.0, user gaining
		// width=90, and Ada's hw1 now 11. Every other setting comes back as it was read.
		assertEquals(Gui.GRADES.replace("hmin=10", "hmin=10.0").replace("user", "user&width=90")
				.replace("ada@example.org\t10", "ada@example.org\t11"), saved);

		File copy = new File(tmp.getRoot(), "copy.txt");
		Thread t = Gui.start(new Runnable() {
			public void run() {
				frame.doSaveAs();
			}
		});
		Gui.choose(copy);
		t.join();
		assertEquals(saved, read(copy));
		// Save As writes the same text to copy.txt and makes it the model's loadedFile.
		assertEquals(copy, frame.model.loadedFile);
	}

	@Test
	public void saveWithoutSettingsWritesNamesOnly() throws Exception {
		File f = Gui.write(tmp.newFile("g.txt"), Gui.GRADES);
		File plain = new File(tmp.getRoot(), "plain.txt");
		final GFrame frame = Gui.open(f);
		// The model edit marks it dirty. Save Without Settings writes bare column names to the
		// chosen file, yet leaves loadedFile, the dirty flag and the original file unchanged.
		frame.model.setValueAt("12", 1, 3);
		Thread t = Gui.start(new Runnable() {
			public void run() {
				frame.doSaveWithoutSettings();
			}
		});
		Gui.choose(plain);
		t.join();
		assertTrue(read(plain).startsWith("name\tuser\temail\thw1\tmidterm\nAda\t"));
		assertTrue(read(plain).contains("bob@example.org\t12\t70"));
		assertEquals(f, frame.model.loadedFile);
		assertTrue(frame.model.dirty);
		assertEquals(Gui.GRADES, read(f));
	}

	@Test
	public void mergeAddsRowsAndColumnsAndJoinsCollisions() throws Exception {
		final GFrame frame = Gui.open(Gui.write(tmp.newFile("g.txt"), Gui.GRADES));
		// Rows in other.txt are matched on the user column: bob already exists, eve does not, and
		// final is a new column.
		final File other = Gui.write(tmp.newFile("other.txt"), "user\thw1\tfinal\nbob\t8\t77\neve\t\t66\n");
		Thread t = Gui.start(new Runnable() {
			public void run() {
				frame.merge(other);
			}
		});
		// merge shows one message for the added column and one for bob's hw1 collision, where the
		// old 9 and the new 8 are kept joined as "9 +++ 8".
		assertEquals("Adding new column:final", Gui.answer(null, JOptionPane.OK_OPTION));
		assertEquals("Collision user:bob  text:9 +++ 8", Gui.answer(null, JOptionPane.OK_OPTION));
		t.join();
		assertEquals(6, frame.table.getColumnCount());
		assertEquals("final", frame.table.getColumnName(5));
		// Bob, row 1, gets the joined hw1 and final 77. eve is added as row 4, with user and final
		// filled from other.txt.
		assertEquals("9 +++ 8", frame.table.getValueAt(1, 3));
		assertEquals("77", frame.table.getValueAt(1, 5));
		assertEquals(5, frame.table.getRowCount());
		assertEquals("eve", frame.table.getValueAt(4, 1));
		assertEquals("66", frame.table.getValueAt(4, 5));
		// merge clears the second model's lock after assimilating it, so no lock stays beside
		// other.txt.
		assertFalse(new File(other.getAbsolutePath() + ".lock").exists());

		// without a user column, each row is added
		final File noUser = Gui.write(tmp.newFile("nouser.txt"), "name\thw1\nFay\t5\n");
		Gui.onEdt(new Runnable() {
			public void run() {
				frame.merge(noUser);
			}
		});
		assertEquals(6, frame.table.getRowCount());
		assertEquals("Fay", frame.table.getValueAt(5, 0));
		assertEquals("5", frame.table.getValueAt(5, 3));
	}

	@Test
	public void closeAsksForAChangedModel() throws Exception {
		File f = Gui.write(tmp.newFile("g.txt"), Gui.GRADES);
		File lock = new File(f.getAbsolutePath() + ".lock");
		final GFrame frame = Gui.open(f);
		frame.model.setValueAt("13", 0, 3);
		Runnable close = new Runnable() {
			public void run() {
				frame.doClose();
			}
		};
		// Cancel leaves the window open with its lock. No then closes it without saving, so the
		// file still holds GRADES.
		Gui.answer(close, null, JOptionPane.CANCEL_OPTION);
		assertTrue(frame.isDisplayable());
		assertTrue(lock.exists());

		Gui.answer(close, null, JOptionPane.NO_OPTION);
		assertFalse(frame.isDisplayable());
		assertFalse(lock.exists());
		assertEquals(Gui.GRADES, read(f));
	}

	@Test
	public void quitStopsAtAWindowKeptOpen() throws Exception {
		final GFrame clean = Gui.open(Gui.write(tmp.newFile("a.txt"), Gui.GRADES));
		final GFrame changed = Gui.open(Gui.write(tmp.newFile("b.txt"), Gui.GRADES));
		changed.model.setValueAt("14", 0, 3);
		// handleQuit takes each open GFrame in turn. The unchanged one closes without a question,
		// and Cancel on the changed one makes doClose return false, so quitting stops before
		// System.exit.
		Gui.answer(new Runnable() {
			public void run() {
				clean.handleQuit();
			}
		}, null, JOptionPane.CANCEL_OPTION);
		assertFalse(clean.isDisplayable());
		assertTrue(changed.isDisplayable());
	}
}
