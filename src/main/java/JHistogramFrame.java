/*
 * Shows a JHistogram of the given values in a window, with controls below it for the value range,
 * the bucket count, the vertical scale and saving the picture as a JPEG file. The min, max and
 * bucket text fields and the bucket slider all lead to doUpdate, which reads the three fields and
 * pushes them into the histogram. The scale slider talks to the histogram directly. The bucket
 * field and slider mirror each other through the slider's change listener. The constructor runs
 * doUpdate once, so the histogram starts with 0.0, 100.0 and 10 buckets.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JHistogramFrame extends JFrame {
  JComponent container;
  JHistogram histogram;
  /**
   * Holds the bucket count actually used, kept within 1 to 50 by the slider's range.
   */
  JSlider buckets;
  JSlider scale;
  JTextField mint, maxt, bucketst;
  
  /**
   * Parses all three fields on every call, so editing one field also applies whatever the other
   * two hold. The bucket count goes through the slider first: typing 80 sets the slider to its
   * maximum of 50, its listener writes "50" back into the field and re-enters here once, and the
   * histogram gets 50 buckets.
   */
  public void doUpdate() {
    double min = new Double(mint.getText()).doubleValue();
    histogram.setMin(min);
    double max = new Double(maxt.getText()).doubleValue();
    histogram.setMax(max);
    int bval = Integer.parseInt(bucketst.getText());  
    buckets.setValue(bval);
    histogram.setBuckets(buckets.getValue());
  }
  
  /**
 * Constructor for JHistogramFrame.
 * @param avals
 */
public JHistogramFrame(ArrayList avals) {
    super("Histogram");
    this.container = (JComponent)this.getContentPane();
    container.setLayout(new BorderLayout(6,6));
    histogram = new JHistogram(300, 300);
    histogram.setValues(avals);
    container.add(histogram, BorderLayout.CENTER);
   
    // controls
    JPanel controls = new JPanel();
    controls.setLayout(new BoxLayout(controls, BoxLayout.Y_AXIS));
    container.add(controls, BorderLayout.SOUTH);
    
    // Shared by the three text fields, so pressing Enter in any of them updates the histogram.
    ActionListener aListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doUpdate(); 
      }
    };
    
    // min
    JPanel minp = new JPanel();
    controls.add(minp);
    minp.setAlignmentX(0);
    minp.add(new JLabel("Min"));
    mint = new JTextField(5);
    mint.setText("0.0");
    minp.add(mint);
    mint.addActionListener(aListener);
    
    // max
    JPanel maxp = new JPanel();
    controls.add(maxp);
    maxp.setAlignmentX(0);
    maxp.add(new JLabel("Max"));
    maxt = new JTextField(5);
    maxt.setText("100.0");
    maxp.add(maxt);
    maxt.addActionListener(aListener);
    
    // buckets slider
    JPanel bucketp = new JPanel();
    controls.add( bucketp );
    bucketp.setAlignmentX(0);
    bucketp.add( new JLabel("Buckets:") );
    bucketst = new JTextField(5);
    bucketst.setText("10");
    bucketp.add(bucketst);
    bucketst.addActionListener(aListener);
    buckets = new JSlider( 1, 50, 10 );
    bucketp.add(buckets);
    buckets.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider)e.getSource();
        bucketst.setText(""+source.getValue());
        doUpdate();
      }
    });
    
    // vertical scale
    JPanel scalep = new JPanel();
    controls.add(scalep);
    scalep.setAlignmentX(0);
    scalep.add( new JLabel("Vertical Scale:") );
    // Starts at the histogram's own scale so the slider matches what is drawn.
    scale = new JSlider(1, 500, histogram.getScale());
    scalep.add(scale);
    scale.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider)e.getSource();
        histogram.setScale(source.getValue());
      }
    });

    JButton button = new JButton("Save Image File...");
    controls.add( button );
    button.setAlignmentX(0);
    button.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          JFileChooser jfc = new JFileChooser(".");
          jfc.setSelectedFile( new File("histogram.jpg") );
          int result = jfc.showSaveDialog( container );
          if (result == JFileChooser.APPROVE_OPTION) {
            File file = jfc.getSelectedFile();
            // Paints the histogram into an off-screen image of its current size, which JpegEncoder
            // then writes to the chosen file.
            Image image = histogram.createImage( histogram.getWidth(), histogram.getHeight() );
            Graphics g = image.getGraphics();
            histogram.paintAll( g );
            // The stream is closed even when encoding fails, and any failure is reported in a
            // message box instead of escaping the listener.
            try (OutputStream out = new FileOutputStream(file)) {
              JpegEncoder encoder = new JpegEncoder(image, 90, out);
              encoder.Compress();
            }
            catch (Exception ex) {
              JOptionPane.showMessageDialog(container, "Unable to write file. " + ex.getMessage());
            }      
       
          }
        }
      }
    );
    
    doUpdate();
    
    pack();
    setVisible(true);
  }
  
}
