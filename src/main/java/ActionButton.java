/*
 * A Swing button driven by an Action, where clicks run the action and later changes to the
 * action's name or enabled state update the button.
 */
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;

public class ActionButton extends JButton implements PropertyChangeListener {
  private Action mAction;

  public ActionButton(Action action) {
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
  public void propertyChange(PropertyChangeEvent event) {
    if ("enabled".equals(event.getPropertyName()))
      setEnabled(mAction.isEnabled());
    else if (mAction.NAME.equals(event.getPropertyName())) {
      Object string = mAction.getValue(mAction.NAME);
      if (string instanceof String)
        setText((String) string);
    }
  }
}
