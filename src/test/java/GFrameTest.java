import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The main window on a grade file, and its File commands
public class GFrameTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() throws Exception {
		Gui.closeAll();
	}

	@Test
	public void opensTheFileAndCloseRemovesItsLock() throws Exception {
		File f = Gui.write(tmp.newFile("g.txt"), Gui.GRADES);
		GFrame frame = Gui.open(f);
		File lock = new File(f.getAbsolutePath() + ".lock");
		assertTrue(frame.isShowing());
		assertEquals("g.txt", frame.getTitle());
		assertEquals(5, frame.table.getColumnCount());
		assertEquals("hw1", frame.table.getColumnName(3));
		assertEquals(4, frame.table.getRowCount());
		assertEquals("Dee", frame.table.getValueAt(3, 0));
		assertEquals(120, frame.table.getColumnModel().getColumn(0).getWidth());
		assertTrue(lock.exists());

		assertTrue(frame.doClose());
		assertFalse(lock.exists());
		assertFalse(frame.isDisplayable());
	}
}
