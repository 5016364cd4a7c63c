/*
 * A table whose default text editor writes every edit straight into the model as it is typed,
 * rather than when editing stops. Each document change in the shared editor field calls
 * textChanged, which stores the field's text at the selected cell. When editing starts, editCellAt
 * also moves focus into the editor so keystrokes reach it.
 */
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

class FocussedTable extends JTable {

  public static KeyAdapter myKL;

  public FocussedTable(TableModel model) {
    super(model);
    JTextField editorField = new JTextField();
    editorField.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        textChanged();
      }

      public void insertUpdate(DocumentEvent e) {
        textChanged();
      }

      public void removeUpdate(DocumentEvent e) {
        textChanged();
      }
    });
    // Registering for Object.class makes this editor the default for every column type without its
    // own editor.
    setDefaultEditor(Object.class, new DefaultCellEditor(editorField));
  }

  public boolean editCellAt(int row, int column, EventObject e) {
    boolean ret = super.editCellAt(row, column, e);
    // Focus goes to the editor only when editing actually began.
    if (ret)
      editorComp.requestFocus();
    return ret;
  }

  // push the editor's text into the model as it is typed
  public void textChanged() {
    int row = getSelectedRow(), col = convertColumnIndexToModel(getSelectedColumn());
    Component comp = getEditorComponent();
    // With no selected cell, or an editor that is not a text field, nothing is written.
    if (row == -1 || col == -1 || comp == null || !(comp instanceof JTextField))
      return;
    String s = ((JTextField) comp).getText();
    getModel().setValueAt(s, row, col);
  }

}
