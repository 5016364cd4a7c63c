/*
 * An AWT menu item driven by an Action, where selecting it runs the action and later changes to
 * the action's name or enabled state update the item.
 */
import java.awt.MenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

public class ActionMenuItem extends MenuItem implements PropertyChangeListener {
  private Action mAction;

  public ActionMenuItem(Action action) {
    // The action's name must be a String or null, or this cast fails.
    super((String) action.getValue(action.NAME));
    setEnabled(action.isEnabled());
    mAction = action;
    addActionListener(mAction);
    mAction.addPropertyChangeListener(this);
  }

  /**
   * Only the enabled and name properties are mirrored, and a non-String name is ignored.
   */
  public void propertyChange(PropertyChangeEvent pce) {
    if ("enabled".equals(pce.getPropertyName()))
      setEnabled(mAction.isEnabled());
    else if (mAction.NAME.equals(pce.getPropertyName())) {
      Object string = mAction.getValue(mAction.NAME);
      if (string instanceof String)
        setLabel((String) string);
    }
  }
}
