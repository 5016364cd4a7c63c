import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/*

  Base of the window tests: a grade file, a GFrame on it as Marge.main
  opens one, and answers to the dialogs that block their callers.

*/

public abstract class Gui {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Settings follow '&' in a column name. The //Cy row is the one counted as commented out.
	 */
	static final String GRADES = "name&width=120\tuser\temail\thw1&hmin=10&hbuckets=5\tmidterm&statp=0&histop=1\n"
			+ "Ada\tada\tada@example.org\t10\t80\n"
			+ "Bob\tbob\tbob@example.org\t9\t70\n"
			+ "//Cy\tcy\tcy@example.org\t100\t60\n"
			+ "Dee\tdee\tdee@example.org\t30\t90\n";

	static File write(File f, String text) throws IOException {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	static GFrame open(final File f) throws Exception {
		Marge.prefs = new Preferences(null);
		final AtomicReference frame = new AtomicReference();
		// The window is built on the event thread, and invokeAndWait returns only once it exists.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.set(new GFrame(f));
			}
		});
		return (GFrame) frame.get();
	}

	// Selects a cell as a click does, or extends the selection to it as a shift-click does
	static void select(final GFrame frame, final int row, final int col, final boolean extend) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// toggle is false, so a click replaces the selection, and extend makes it a
				// shift-click.
				frame.table.changeSelection(row, col, false, extend);
			}
		});
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	// Runs a command that blocks on a modal dialog on a thread of its own
	static Thread start(Runnable r) {
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	// Clicks the button labelled so in c
	static void click(Component c, String label) throws Exception {
		final JButton b = (JButton) find(c, JButton.class, label);
		onEdt(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	// The same on a thread of its own, for a click that waits on a dialog
	static Thread clickLater(Component c, String label) {
		final JButton b = (JButton) find(c, JButton.class, label);
		return start(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	// The first component of this type in a showing window, waiting for one to show
	static Component waitFor(Class type) throws InterruptedException {
		// This waits up to 200 × 50 ms = 10 s.
		for (int i = 0; i < 200; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				// Disposed windows still appear in getWindows, so only showing ones are searched.
				Component c = windows[j].isShowing() ? find(windows[j], type, null) : null;
				if (c != null) {
					return c;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName() + " was shown");
	}

	// The first component of this type in c, with this text when text is not null
	static Component find(Component c, Class type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(textOf(c)))) {
			return c;
		}
		if (c instanceof Container) {
			Component[] kids = ((Container) c).getComponents();
			for (int i = 0; i < kids.length; i++) {
				Component found = find(kids[i], type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String textOf(Component c) {
		try {
			// Any component with a getText method can be matched by text. Components without one
			// give null.
			return (String) c.getClass().getMethod("getText").invoke(c);
		} catch (Exception e) {
			return null;
		}
	}

	// Answers the next option pane: its input (for an input dialog) and the option chosen
	static String answer(final Object input, final Object value) throws Exception {
		final JOptionPane pane = (JOptionPane) waitFor(JOptionPane.class);
		final String message = "" + pane.getMessage();
		// the pane clears its value once it is shown: let that happen first
		Thread.sleep(100);
		// The empty run returns only after the event thread has handled what was queued before it.
		onEdt(new Runnable() {
			public void run() {
			}
		});
		onEdt(new Runnable() {
			public void run() {
				// A null input leaves the pane's input alone, as for a confirm or message dialog.
				if (input != null) {
					pane.setInputValue(input);
				}
				// Setting the value closes the pane as if that option had been clicked.
				pane.setValue(value);
			}
		});
		return message;
	}

	// Runs a command that asks one question, answers it as above, and waits for the command to end
	static String answer(Runnable command, Object input, Object value) throws Exception {
		Thread t = start(command);
		String message = answer(input, value);
		t.join();
		return message;
	}

	// Answers the next file dialog with this file
	static void choose(final File f) throws Exception {
		final JFileChooser chooser = (JFileChooser) waitFor(JFileChooser.class);
		onEdt(new Runnable() {
			public void run() {
				// approveSelection makes the dialog return APPROVE_OPTION with this file.
				chooser.setSelectedFile(f);
				chooser.approveSelection();
			}
		});
	}

	@After
	public void closeAll() throws Exception {
		// Windows and dialogs left open by one test would otherwise be found by waitFor in the
		// next.
		onEdt(new Runnable() {
			public void run() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					windows[i].dispose();
				}
			}
		});
	}
}
