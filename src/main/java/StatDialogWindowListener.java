import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// When you take a window system close, funnel it into
// the same code as the close button

class StatDialogWindowListener extends WindowAdapter {
	private final StatDialog dialog;

	StatDialogWindowListener(StatDialog dialog) {
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent event) {
		// Sends the window close to the same path as the Close button.
		dialog.doClose();
	}
}
