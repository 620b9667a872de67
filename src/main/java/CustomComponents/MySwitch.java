package CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

/**
 * A Switch that reports changes made by the user (tap or drag) to a ChangeAttemptListener.
 * The new state is already shown when the listener runs; setChecked from code reports nothing,
 * so a listener may put the switch back.
 */
public class MySwitch extends Switch {

	/**
	 * Receives the state the user switched to.
	 */
	public interface ChangeAttemptListener {
		void onChangeAttempt(boolean state);
	}

	private ChangeAttemptListener changeAttemptListener;

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangeAttemptListener(ChangeAttemptListener listener) {
		changeAttemptListener = listener;
	}

	@Override
	public boolean performClick() {
		// The click toggles the state first.
		boolean handled = super.performClick();
		reportChange();
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A drag of the thumb sets the state inside the touch handling without a click; a tap
		// changes nothing here and is reported by performClick.
		boolean before = isChecked();
		boolean handled = super.onTouchEvent(ev);
		if (isChecked() != before) {
			reportChange();
		}
		return handled;
	}

	private void reportChange() {
		if (changeAttemptListener != null) {
			changeAttemptListener.onChangeAttempt(isChecked());
		}
	}
}
