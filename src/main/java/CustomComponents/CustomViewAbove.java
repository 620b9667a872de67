package CustomComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;

/**
 * The surface the menu opens against. It holds the open state of the SlidingMenu and lets the
 * CustomViewBehind draw its shadow and fade along its edge.
 */
public class CustomViewAbove extends ViewGroup {

	private CustomViewBehind viewBehind;
	private boolean menuOpen;

	public CustomViewAbove(Context context) {
		super(context);
	}

	public void setCustomViewBehind(CustomViewBehind viewBehind) {
		this.viewBehind = viewBehind;
	}

	public boolean isMenuOpen() {
		return menuOpen;
	}

	public void setMenuOpen(boolean open) {
		menuOpen = open;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// No children to place.
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The behind view measures the shadow and fade from its menu content.
		if (viewBehind != null && viewBehind.getContent() != null) {
			viewBehind.drawShadow(this, canvas);
			viewBehind.drawFade(this, canvas, menuOpen ? 1 : 0);
		}
	}
}
