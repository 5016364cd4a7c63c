/*
 * Runs Email and Web Publish on a block of selected cells: rows 0 down to a chosen row, in the hw1
 * and midterm columns. Mail goes to a GreenMail SMTP server on a free port, or to sockets that
 * fail to connect or reply with an error code. Web pages go into a temporary folder. Each dialog
 * command runs on its own thread while the test fills its fields on the event thread, clicks its
 * buttons and answers any message before joining.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import jakarta.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

// Email and Web Publish of the selected rows and columns
public class PublishTest extends Gui {
	GFrame frame;

	@Before
	public void setUp() throws Exception {
		frame = Gui.open(Gui.write(tmp.newFile("g.txt"), Gui.GRADES));
	}

	// Selects rows 0..lastRow of the hw1 and midterm columns, then opens the command's dialog
	private Thread open(int lastRow, Runnable command) throws Exception {
		// The second call extends from the first, so the selection spans both columns; the dialogs
		// read it through getSelectedRows and selectedColumns.
		Gui.select(frame, 0, 3, false);
		Gui.select(frame, lastRow, 4, true);
		return Gui.start(command);
	}

	private Thread openEmail(final String server) throws Exception {
		Thread t = open(1, new Runnable() {
			public void run() {
				frame.doEmail();
			}
		});
		final MailDialog d = (MailDialog) Gui.waitFor(MailDialog.class);
		Gui.onEdt(new Runnable() {
			public void run() {
				d.smtp.setText(server);
				d.from.setText("teacher@example.org");
				d.subject.setText("CS1 grades");
				d.header.setText("Your scores so far");
			}
		});
		return t;
	}

	@Test
	public void emailSendsEachSelectedRowItsReport() throws Exception {
		// dynamicPort gives the server a free port, handed to the dialog as host:port, the form
		// Smtp parses.
		GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		server.start();
		try {
			Thread t = openEmail("localhost:" + server.getSmtp().getPort());
			MailDialog d = (MailDialog) Gui.waitFor(MailDialog.class);
			Gui.click(d, "Send");
			// The status is checked right after the Send click returns on the event thread.
			assertEquals("All done", d.status.getText());
			Gui.click(d, "Close");
			t.join();

			assertTrue(server.waitForIncomingEmail(5000, 2));
			MimeMessage[] mails = server.getReceivedMessages();
			assertEquals(2, mails.length);
			// Rows 0 and 1, Ada and Bob, are selected, so two messages go out in row order, each
			// to its row's email column.
			assertEquals("ada@example.org", mails[0].getAllRecipients()[0].toString());
			assertEquals("bob@example.org", mails[1].getAllRecipients()[0].toString());
			assertEquals("CS1 grades", mails[1].getSubject());
			String body = GreenMailUtil.getBody(mails[1]);
			assertTrue(body.startsWith("Your scores so far"));
			assertTrue(body.contains("name --> Bob"));
			assertTrue(body.contains("hw1 --> 9"));
			assertTrue(body.contains("midterm --> 70"));
			// The hw1 statistics leave out the //Cy row, as Column Stats does, giving Count 3 and
			// Median 10.
			assertTrue(body.contains("hw1 statistics\n(Count=3  Mean=16.33  Median=10)"));
			assertTrue(body.contains("midterm statistics"));
			// The server used is kept in Marge.prefs under smtp.
			assertEquals("localhost:" + server.getSmtp().getPort(), Marge.prefs.get("smtp"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void emailReportsAServerThatIsMissingOrRefuses() throws Exception {
		// refusing listens and is answered by the test below; closed has its port released, so
		// connecting to it fails.
		ServerSocket refusing = new ServerSocket(0);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Thread t = openEmail("");
		MailDialog d = (MailDialog) Gui.waitFor(MailDialog.class);
		Thread send = Gui.clickLater(d, "Send");
		// An empty server field stops Send with a message before any connection is tried.
		assertEquals("Need an SMTP server", Gui.answer(null, JOptionPane.OK_OPTION));
		send.join();

		d.smtp.setText("localhost:" + closed.getLocalPort());
		send = Gui.clickLater(d, "Send");
		// Cancel on the first recipient's failure ends the run, and the status reads interrupted.
		assertTrue(Gui.answer(null, JOptionPane.CANCEL_OPTION).startsWith("Unable to send to 'ada@example.org' because:"));
		send.join();
		assertEquals("interrupted", d.status.getText());

		d.smtp.setText("localhost:" + refusing.getLocalPort());
		send = Gui.clickLater(d, "Send");
		// The test plays the server and greets with 554. Smtp's expect(220) turns that reply into
		// an IOException carrying the line, which the message shows after "because:".
		Socket s = refusing.accept();
		OutputStream out = s.getOutputStream();
		out.write("554 no mail service here\r\n".getBytes());
		out.flush();
		assertEquals("Unable to send to 'ada@example.org' because:554 no mail service here",
				Gui.answer(null, JOptionPane.CANCEL_OPTION));
		send.join();
		s.close();
		refusing.close();
		Gui.click(d, "Close");
		t.join();
	}

	@Test
	public void webPublishWritesAPagePerUser() throws Exception {
		File web = tmp.newFolder("web");
		// Bob's user becomes ../out, a path leading out of the web folder, so publishing reports
		// that row and goes on with the others.
		frame.model.setValueAt("../out", 1, 1);
		Thread t = open(3, new Runnable() {
			public void run() {
				frame.doWebPublish();
			}
		});
		WebDialog d = (WebDialog) Gui.waitFor(WebDialog.class);
		d.path.setText(web.getPath());
		Thread publish = Gui.clickLater(d, "Publish To Web");
		// OK on the message lets the run go on, and it still ends with All done.
		assertTrue(Gui.answer(null, JOptionPane.OK_OPTION).startsWith("Unable to write the '../out' row because:User directory is outside"));
		publish.join();
		assertEquals("All done", d.status.getText());
		Gui.click(d, "Close");
		t.join();

		String page = new String(Files.readAllBytes(new File(web, "dee/index.html").toPath()));
		assertTrue(page.contains("<tr><td>name</td><td>Dee</td></tr>"));
		assertTrue(page.contains("<tr><td>hw1</td><td>30</td></tr>"));
		assertTrue(page.contains("<tr><td>midterm</td><td>90</td></tr>"));
		assertTrue(page.contains("<pre>hw1 statistics\n(Count=3  Mean=16.33  Median=10)"));
		// Each user's folder gets an .htaccess whose require line names that user.
		assertEquals("AuthType StanfordAuth\nrequire user ada\n",
				new String(Files.readAllBytes(new File(web, "ada/.htaccess").toPath())));
		assertTrue(new File(web, "ada/index.html").exists());
		// The //Cy row writes no folder, and nothing is written beside the web folder for ../out.
		assertFalse(new File(web, "cy").exists());
		assertFalse(new File(tmp.getRoot(), "out").exists());
		// The folder used is kept in Marge.prefs under webpath.
		assertEquals(web.getPath(), Marge.prefs.get("webpath"));
	}
}
