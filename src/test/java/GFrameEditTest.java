/*
 * Checks the main window's reaction to the table. That covers which commands a selection enables
 * and what the status line shows, that cell edits reach the model, and adding, renaming and
 * deleting columns and rows, then sorting. setUp opens a GFrame on a fresh copy of the grade file.
 * Menu items are found by label through the AWT MenuBar, toolbar buttons through Gui.find, and
 * every selection change is made on the event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

// Selection, editing and sorting in the main window
public class GFrameEditTest extends Gui {
	GFrame frame;

	@Before
	public void setUp() throws Exception {
		frame = Gui.open(Gui.write(tmp.newFile("g.txt"), Gui.GRADES));
	}

	/**
	 * Looks through each menu of the bar for the label and fails the test when no item has it, so
	 * a renamed command shows as an error rather than a null.
	 */
	private MenuItem menuItem(String label) {
		MenuBar bar = frame.getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			Menu menu = bar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				if (menu.getItem(j).getLabel().equals(label)) {
					return menu.getItem(j);
				}
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	private boolean buttonEnabled(String label) {
		return Gui.find(frame, ActionButton.class, label).isEnabled();
	}

	@Test
	public void selectionShowsMedianAndEnablesCommands() throws Exception {
		// No cell is selected when the window opens, so both the column and the row commands start
		// disabled.
		assertFalse(menuItem("Sort Ascending").isEnabled());
		assertFalse(buttonEnabled("Delete Row"));

		// hw1 holds 10, 9, 100 and 30, but the //Cy row's 100 is not counted, so the median of 9,
		// 10, 30 shows as 10.0 in the status line and 10 in the tooltip.
		Gui.select(frame, 1, 3, false);
		assertEquals("'hw1' (median:10.0)", frame.status.getText());
		assertTrue(frame.status.getToolTipText().contains("<b>Median:10</b>"));
		assertTrue(menuItem("Sort Ascending").isEnabled());
		assertTrue(menuItem("Delete Column").isEnabled());
		assertTrue(buttonEnabled("Delete Row"));

		Gui.onEdt(new Runnable() {
			public void run() {
				// Clearing the selection goes through the monitor too, which sets the status to a
				// single space and disables both groups again.
				frame.table.clearSelection();
			}
		});
		assertEquals(" ", frame.status.getText());
		assertFalse(menuItem("Rename Column...").isEnabled());
		assertFalse(menuItem("Delete Row").isEnabled());
		assertFalse(buttonEnabled("Delete Row"));
		// a menu item made on a disabled action starts disabled
		assertFalse(new ActionMenuItem((Action) frame.rowActions.get(0)).isEnabled());
	}

	@Test
	public void typingGoesIntoTheModel() throws Exception {
		Gui.select(frame, 0, 3, false);
		Gui.onEdt(new Runnable() {
			public void run() {
				// The model is asserted to hold 77 while the cell is still being edited, without
				// the edit being stopped first.
				frame.table.editCellAt(0, 3);
				((JTextField) frame.table.getEditorComponent()).setText("77");
			}
		});
		assertTrue(frame.table.isEditing());
		assertEquals("77", frame.model.getValueAt(0, 3));
		assertTrue(frame.model.dirty);
	}

	@Test
	public void addRenameAndDeleteColumnsAndRows() throws Exception {
		Runnable add = new Runnable() {
			public void run() {
				frame.doAddColumn();
			}
		};
		// A name of only a space trims to empty, which askColumnName treats as cancelled, so the
		// count stays 5.
		Gui.answer(add, " ", JOptionPane.OK_OPTION);
		assertEquals(5, frame.table.getColumnCount());
		Gui.answer(add, "final", JOptionPane.OK_OPTION);
		assertEquals(6, frame.table.getColumnCount());
		assertEquals("final", frame.table.getColumnName(5));

		// Rename and Delete Column act on monitor.col, so a midterm cell is selected before each.
		Gui.select(frame, 0, 4, false);
		Gui.answer(new Runnable() {
			public void run() {
				frame.doRenameColumn();
			}
		}, "exam", JOptionPane.OK_OPTION);
		assertEquals("exam", frame.table.getColumnName(4));

		Gui.select(frame, 0, 4, false);
		frame.doDeleteColumn();
		assertEquals(5, frame.table.getColumnCount());
		// Deleting midterm at index 4 moves final from 5 down to 4, while column 3 still holds
		// Ada's 10.
		assertEquals("final", frame.model.getColumnName(4));
		assertEquals("10", frame.table.getValueAt(0, 3));

		// Gui.click finds the toolbar ActionButton by its text; Add Row makes a fifth row.
		Gui.click(frame, "Add Row");
		assertEquals(5, frame.table.getRowCount());
		// Row 1 is Bob, so after deleting it //Cy moves up to row 1.
		Gui.select(frame, 1, 0, false);
		Gui.click(frame, "Delete Row");
		assertEquals(4, frame.table.getRowCount());
		assertEquals("//Cy", frame.table.getValueAt(1, 0));
	}

	// Sorts on the column selected, as the menu does; the names in their new order
	private String sort(int col, boolean descending) throws Exception {
		Gui.select(frame, 0, col, false);
		if (descending) {
			frame.doSortDescending();
		} else {
			frame.doSortAscending();
		}
		String s = "";
		for (int i = 0; i < frame.table.getRowCount(); i++) {
			s += frame.table.getValueAt(i, 0) + " ";
		}
		return s;
	}

	@Test
	public void sortsNumbersByValueAndTextByText() throws Exception {
		// hw1 holds Ada 10, Bob 9, //Cy 100 and Dee 30, so by value ascending gives Bob, Ada, Dee,
		// //Cy, where text order would put 100 before 30. The name column sorts as text, with //Cy
		// after Dee ascending and first descending.
		assertEquals("Bob Ada Dee //Cy ", sort(3, false));
		assertEquals("//Cy Dee Ada Bob ", sort(3, true));
		assertEquals("Ada Bob Dee //Cy ", sort(0, false));
		assertEquals("//Cy Dee Bob Ada ", sort(0, true));
	}
}
