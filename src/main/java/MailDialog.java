/*
 * Collects an SMTP server, sender, subject and header text in a modal dialog, then emails a report
 * for each selected row of a GModel. The constructor describes the selection, puts the model's
 * standard columns in front of the chosen ones, and fills the fields from Marge.prefs. Send runs
 * extractStrings and then publish, which checks the settings and walks the rows, picking an
 * address from the email column or else the user column and passing it to writeRow. writeRow opens
 * one Smtp session per row and writes mail headers plus the text built by createReport, which
 * wordWrap reflows.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class MailDialog extends JDialog {
  GFrame gframe;
  GModel model;
  /**
   * Model row indices to mail, one message per entry.
   */
  int[] rows;
  /**
   * Column indices as Integer objects; after the constructor the standard columns come first.
   */
  ArrayList cols;
  JTextField smtp;
  JTextField from;
  JTextField subject;
  JTextArea header;
  JLabel status;
  JProgressBar progress;
  
  /**
   * Trimmed copies of the field texts, refreshed by extractStrings before each use.
   */
  String smtpStr;
  String fromStr;
  String subjectStr;
  String headerStr;
  
  /**
   * Also stores every field back into the preferences, so the values come back next time;
   * Preferences.set only writes its file when a value changed.
   */
  private void extractStrings() {
    smtpStr = smtp.getText().trim();
    fromStr = from.getText().trim();
    subjectStr = subject.getText().trim();
    headerStr = header.getText().trim();
    Marge.prefs.set("smtp", smtpStr);
    Marge.prefs.set("from", fromStr);
    Marge.prefs.set("subject", subjectStr);
    Marge.prefs.set("emailheader", headerStr);
  }

  
  
  public MailDialog(GFrame gframe, GModel model, int[] rows, ArrayList cols) {
    // The dialog is modal with no owner, so the setVisible(true) call at the end of the
    // constructor blocks until the dialog is disposed.
    super((GFrame)null, "Grademail Out", true);
    this.gframe = gframe;
    this.model = model;
    this.rows = rows;
    this.cols = cols;
    
    // describe what is selected
    StringBuffer info = new StringBuffer();
    ArrayList stdrows = model.standardColumns();
    // describeSelection sees the standard columns separately; only afterwards are they merged into
    // cols, which is the caller's list and is changed in place.
    model.describeSelection(rows, stdrows, cols, info);
    cols.addAll(0, stdrows);
    
    Container content = new JPanel();
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    this.setContentPane(content);
    
    JTextArea infoText = new JTextArea(info.toString());
    infoText.setEditable(false);
    infoText.setAlignmentX(0.25f);
    infoText.setMinimumSize(new Dimension(200,50));
    content.add(new JScrollPane(infoText));

    content.add(Box.createVerticalStrut(12));    
    
    // SMTP 
    JComponent componentSMTP;
    content.add( componentSMTP = new JLabel("Smtp server (e.g. smtp.university.example):") );
    componentSMTP.setAlignmentX(0);
    smtp = new JTextField(40);
    smtp.setText(Marge.prefs.get("smtp"));
    smtp.setAlignmentX(0);
    content.add(smtp);
    
    // FROM
    JComponent componentFrom;
    content.add( componentFrom = new JLabel("From email (e.g. teacher@university.example):") );
    componentFrom.setAlignmentX(0);
    from = new JTextField(40);
    from.setText(Marge.prefs.get("from"));
    from.setAlignmentX(0);
    content.add(from);
    
    // SUBJECT
    JComponent componentSubject;
    content.add(componentSubject = new JLabel("Subject (e.g. CS108 Grade Update):"));
    componentSubject.setAlignmentX(0);
    subject = new JTextField(40);
    subject.setText(Marge.prefs.get("subject"));
    subject.setAlignmentX(0);
    content.add(subject);
    
    // HEADER
    JComponent componentHeader;
    content.add(componentHeader = new JLabel("Header (e.g. Here's your scores -- please see the criteria at <url>):"));
    componentHeader.setAlignmentX(0);
    header = new JTextArea(4, 40);
    header.setText(Marge.prefs.get("emailheader"));
    header.setAlignmentX(0);
    content.add(header);
    
    content.add(Box.createVerticalStrut(12));
    
    // STATUS
    status = new JLabel("Ready");
    status.setMinimumSize(new Dimension(200,20));
    content.add(status);
    status.setAlignmentX(0);
    
    // PROGRESS
    progress = new JProgressBar(0, 0, 10);
    progress.setAlignmentX(0);
    content.add(progress);
    
    // SEND
    JButton send = new JButton("Send");
    send.setAlignmentX(0);
    content.add(send);
    send.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        extractStrings();
        publish();
      }
    });
    
    // CLOSE
    JButton close = new JButton("Close");
    close.setAlignmentX(0);
    content.add(close);
    close.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doClose();
      }
    });
    
    // closing the window goes through doClose()
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);   
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        doClose();
      }
    });

    this.pack();
    this.setVisible(true); 
  }
  
  /**
   * Saves the field values to the preferences before closing, whether the Close button or the
   * window frame was used.
   */
  public void doClose() {
    extractStrings();
    this.dispose();
  }
  
  
  /**
   * Publish -- needs an "email" or a "user" column.
   * Gets the target addrs out, then does a write row with each.
   * If it fails, puts up a little dialog to keep going or stop.
   */
  public void publish() {
    // Runs once per send, before any row is written, so every report in one send uses stats from
    // the same call.
    model.computeStats(); 
    
    int emailCol = model.locateColumn("email");
    int userCol = model.locateColumn("user");
    if (emailCol==-1 && userCol==-1) {
      JOptionPane.showMessageDialog(null, "Need an 'email' or a 'user' column to do email publishing");
      return;
    }
    
    extractStrings();
    // need smtp
    if (smtpStr.equals("")) {
      JOptionPane.showMessageDialog(null, "Need an SMTP server");
      return;
    }
    
    // need from
    if (fromStr.equals("")) {
      JOptionPane.showMessageDialog(null, "Need a 'from' address");
      return;
    }
    
    // subject
    String subject = subjectStr;
    if (subject.equals("")) subject = "grade report";
    
    // Do each row
    progress.setMaximum(rows.length);
    for (int i=0; i<rows.length; i++) {
      int r = rows[i];
      // The email cell wins; the user cell is used only when the email column is missing or its
      // cell is null or empty. With neither, the address stays empty and the row is reported below
      // instead of sent.
      String targetAddr = "";
      if (emailCol != -1) {
        targetAddr = (String)model.getValueAt(r, emailCol);
      }
      if ((targetAddr==null || targetAddr.equals("")) && userCol!=-1) {
        targetAddr = (String)model.getValueAt(r, userCol);
      }
      status.setText(""+i+" "+targetAddr);
      // publish runs on the event thread from the Send button, so ordinary repaints would wait
      // until the loop ends; painting right away shows each row's progress as it happens.
      status.paintImmediately(0, 0, status.getWidth(), status.getHeight());
      progress.setValue(i+1);
      progress.paintImmediately(0, 0, progress.getWidth(), progress.getHeight());

      
      // If the row is skippable, then don't write it
      // -- separate check for empty email addr in the innner loop
      if (!model.skippable(r)) try {
        if (targetAddr != null && !targetAddr.equals("")) {
          writeRow(smtpStr, fromStr, subject, headerStr, targetAddr, r);
        }
        else {
          JOptionPane.showMessageDialog(null, "Unable to email because the email addr is empty. Row:" +r );
        }
      }
      catch (Exception e) {
        String msg = "Unable to send to '"+targetAddr+"' because:" ;
        msg += e.getMessage();
     
        // Any failure asks whether to go on; only Cancel stops the remaining rows, while OK or
        // closing the box moves on to the next row.
        int result = JOptionPane.showConfirmDialog(null, msg, "Email Send Error", JOptionPane.OK_CANCEL_OPTION);
        if (result==JOptionPane.CANCEL_OPTION) {
          status.setText("interrupted");
          return;
        }
      }
    }
    status.setText("All done");
  }
  
  /**
   * Helper to write out a single row of the model.
   * Takes the server, from, and subject args, fills in to: itself.
   */
  public void writeRow(String server, String from, String subject, String header, String  to, int r) throws Exception {
    // A new server connection is opened for every recipient.
    // It is closed, with QUIT, whether the message went or not.
    try (Smtp smtp = new Smtp(server)) {
      smtp.from(from);
      smtp.to(to);

      PrintWriter output = smtp.getOutputStream();
      // need:
      // Subject:
      // From:
      // To:
      // blank line
      // body
      output.print("Subject:");
      output.print(subject);
      // Header lines end in CRLF as mail headers require, while the body from createReport uses
      // plain newlines.
      output.print("\r\n");
      output.print("From:");
      output.print(from);
      output.print("\r\n");
      output.print("To:");
      output.print(to);
      output.print("\r\n");
      // The empty line ends the header block; everything after it is the body.
      output.print("\r\n");
     
      output.print(createReport(header, r));

      // send the message
      smtp.sendMessage();
    }
  }
  
  // Chop scores text with wrap
  private void wordWrap(StringBuffer text) {
    // Breaks only at blanks: once a line has reached 70 characters, the next space or tab becomes
    // a newline, so a line may run past 70 until a blank appears and a long word is never split.
    // lineCount counts characters since the last newline; with blanks at positions 65 and 74 of a
    // line, the one at 65 is kept and the one at 74 becomes the break.
    int max = 70;
    int lineCount = 0;
    for (int i=0; i<text.length(); i++) {
      char ch = text.charAt(i);
      if (lineCount>=max && (ch==' ' || ch=='\t')) {
        text.setCharAt(i,'\n');
        // Setting ch as well makes the check below reset the counter for the new line.
        ch = '\n';
      }
        
      if (ch=='\n') lineCount = 0;
      else lineCount++;
    }
  }
  
  
  /**
   * Creates the report text: the header, then a
   * "title --> value" line for each column, then the
   * report text of the column stats and the version line.
   */
  public String createReport(String header, int r) {
    StringBuffer buf = new StringBuffer();
    
    StringBuffer scores = new StringBuffer();
    
    buf.append(header);
    buf.append("\n\n");
    
    // Each entry is unboxed to an int column index; a null cell leaves the line as "title --> "
    // with nothing after it.
    for (Iterator col = cols.iterator(); col.hasNext(); ) {
      int i = (Integer)col.next();
      Stat stat = model.getStats()[i];
      buf.append(stat.title);
      buf.append(" --> ");
      String val = (String)model.getValueAt(r, i);
      if (val != null) buf.append(val);
      buf.append("\n");
      // Each column's stats text is gathered separately and placed after all the per-column lines.
      scores.append(stat.getReportText());
      buf.append("-----\n");
    }
    
    if (scores.length()>0) {
      buf.append("\n\n");
      buf.append(scores);
    }
    
    buf.append(Marge.versionString());
    buf.append("\n");
    // Wrapping runs over the whole message, header and version line included.
    wordWrap(buf);
    return buf.toString();
  }
  
}
