import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// When you take a window system close, funnel it into
// the same code as the close button
 
class WebDialogWindowListener extends WindowAdapter {
	private final WebDialog dialog;

	WebDialogWindowListener(WebDialog dialog) {
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent event) {
		// Sends the window close to doClose, so the strings are saved as with the Close button.
		dialog.doClose();
	}
}
