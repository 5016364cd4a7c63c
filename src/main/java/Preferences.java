/*
 * Keeps settings in a Properties object whose defaults supply only "smtp", loading them from the
 * given file path at construction. set writes through: a changed value marks the object dirty and
 * saves at once. When no file was loaded, save asks before creating one.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Preferences
 *
 * Maintains a Properties() object that
 * is the current prefs.
 *
 */
 
 
public class Preferences {
  private Properties prefs;
  private boolean dirty;
  private String path;
  private boolean loaded;
  
  private Properties buildDefaults() {
    Properties defaults = new Properties();
    
    // Prefs
    defaults.put("smtp", "smtp");

    
    return defaults;
  }
  
  Preferences(String path) {
    this.path = path;
    Properties defaults = buildDefaults();
    // Keys absent from the file fall back to these defaults, and Properties writes only its own
    // entries, so the defaults are never saved to the file.
    prefs = new Properties(defaults);
    
    this.loaded = false;
    if (this.path==null || this.path.equals("")) return;
    
    // A missing or unreadable file leaves loaded false, so the first save asks for confirmation.
    try (InputStream in = new FileInputStream(this.path)) {
      prefs.load(in);
      this.loaded = true;
    }
    catch (Exception e) { }  
    this.dirty = false;
  }
  
  public String get(String key) {
    return prefs.getProperty(key);
  }
  
  public void set(String key, String value) {
    String curValue = prefs.getProperty(key);
    // An absent key counts as empty, so setting "" on it changes nothing and saves nothing.
    if (curValue==null) curValue = "";
    if (!curValue.equals(value)) {
      prefs.put(key, value);
      this.dirty = true;
      save();
    }
  }
  
  public boolean getDirty() { return this.dirty; }
  
  public void save() {
    if (!this.dirty) return;
    if (path==null || path.equals("")) return;
    if (!this.loaded) {
      // no prefs file was loaded, so ask before creating one
      int val = JOptionPane.showConfirmDialog(null, "Save prefs to: " + path+" ?", "Save Prefs", JOptionPane.YES_NO_OPTION);
      // Closing the dialog returns -1, and the save goes ahead.
      if (val == JOptionPane.NO_OPTION) return;
    }
    try (OutputStream out = new FileOutputStream(path)) {
      prefs.save(out,"Marge 2.0.1 prefs");
      this.dirty = false;
      this.loaded = true;
    }
    catch (IOException e) { }
  }
  
}
