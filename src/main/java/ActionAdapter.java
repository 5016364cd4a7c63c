/*
 * Turns a method name into a Swing action: the constructor looks up a public no-argument method on
 * the target's class, and each action event invokes it on that target.
 */
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;

  /**
	 * Action invoker by reflection. In effect, allows you do things like:
	 * Action a = new ActionAdapter(this,"doFoo","Foo");
	 * ...
	 * public void doFoo() {
	 * .....
	 * }
	 */
  public class ActionAdapter extends AbstractAction {
    String methodName;
    private Object mTarget;
    private Method mMethod;

    public ActionAdapter(Object target, String methodName, String name) {
      mTarget = target;
      this.methodName = methodName;
      putValue(NAME, name);

      try {
        // A null parameter-type list matches only a no-argument method; when none exists, mMethod
        // stays null and events do nothing.
        mMethod = mTarget.getClass().getMethod(methodName, null);
      } catch (NoSuchMethodException e) {
        mMethod = null;
      }
    }

    public void actionPerformed(ActionEvent event) {
      try {
        if (mMethod != null)
          mMethod.invoke(mTarget, null);
      } catch (Exception e) {
        // Errors raised by a method named handleQuit are swallowed without printing.
        if (!methodName.equals("handleQuit"))
          e.printStackTrace();
      }
    }
  }
