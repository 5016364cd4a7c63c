import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Marge {
  public static Preferences prefs;
  static DateFormat df = null;
  
  public static String versionString()
  {
    // Created on first use and then shared by every later call.
    if (df==null) df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    Date d = new Date();
    return Marge.NAME  + " -- " + df.format(d);
  }
  
  public static final String NAME = "Marge 2.0.1";
  
  /**
   * Primary main class.
   *   java Marge
   *   java Marge fileToOpenAtStartUp
   * Loads the preferences from the home directory, then opens
   * the given file or an empty window.
   */
  public static void main(String[] args) {
    String dir = System.getProperty("user.home");
    // With no home directory, dir stays null or empty and Preferences neither loads nor saves a
    // file.
    if ((dir != null) && (!dir.equals(""))) {
      dir += File.separator + ".marge.pref";
    }
    Marge.prefs = new Preferences(dir);
    
    if (args.length > 0) {
      // Only the first argument is used.
      new GFrame(new File(args[0]));
    } else {
      new GFrame(Marge.NAME,null);
    }
  }
}
