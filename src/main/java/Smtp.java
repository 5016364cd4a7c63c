import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/*

  A small SMTP client: one connection sends one message.
  The server is "host" (port 25) or "host:port".
  A reply other than the expected code throws an IOException
  carrying the server's reply line.

*/

public class Smtp implements AutoCloseable {
	private Socket socket;
	private BufferedReader in;
	private PrintWriter out;

	public Smtp(String server) throws IOException {
		String host = server;
		int port = 25;
		// The last colon splits off the port. A port that is not a number throws
		// NumberFormatException before any connection is made.
		int colon = server.lastIndexOf(':');
		if (colon != -1) {
			host = server.substring(0, colon);
			port = Integer.parseInt(server.substring(colon + 1));
		}
		socket = new Socket(host, port);
		try {
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			expect(220);
			command("HELO " + socket.getLocalAddress().getHostName(), 250);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
	}

	public void from(String addr) throws IOException {
		command("MAIL FROM:<" + addr + ">", 250);
	}

	public void to(String addr) throws IOException {
		command("RCPT TO:<" + addr + ">", 250);
	}

	// The message goes to this writer, its header lines first
	public PrintWriter getOutputStream() throws IOException {
		command("DATA", 354);
		return out;
	}

	// Ends the message with a line holding only a dot
	public void sendMessage() throws IOException {
		// The leading CRLF ends the message's last line, so the caller need not end it with a
		// newline.
		out.print("\r\n.\r\n");
		out.flush();
		expect(250);
	}

	public void close() throws IOException {
		try {
			command("QUIT", 221);
		} finally {
			socket.close();
		}
	}

	private void command(String line, int code) throws IOException {
		out.print(line + "\r\n");
		out.flush();
		expect(code);
	}

	// Reads a reply; lines of a multi-line reply have a '-' after the code
	private void expect(int code) throws IOException {
		String line = in.readLine();
		// Only the final line of a reply has something other than '-' after its three-digit code.
		// That line is the one checked.
		while (line != null && line.length() > 3 && line.charAt(3) == '-') {
			line = in.readLine();
		}
		if (line == null) {
			throw new IOException("Connection closed by the server");
		}
		if (!line.startsWith("" + code)) {
			throw new IOException(line);
		}
	}
}
