package CustomComponents;

import com.elneria.lawofattraction.SettingsFragment;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * The settings sub-menu shown over the settings list. It holds the menu (a CustomViewBehind,
 * hidden while closed) and a CustomViewAbove that keeps the open state. Opening and closing
 * take effect at once; the menu only slides in as a short animation.
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * Told when the menu has closed.
	 */
	public interface OnClosedListener {
		void onClosed();
	}

	/**
	 * Told when the menu content reports a change; isClosed asks for the menu to close.
	 */
	public interface OnContentClickListener {
		void onContentClick(boolean isClosed);
	}

	/**
	 * Used by CustomViewBehind to report changes made in the menu.
	 */
	public interface SwitchListener {
		void onSwitchChanged(boolean b);
	}

	/**
	 * Transforms the menu canvas while it slides.
	 */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private static final int SLIDE_DURATION = 250;

	/** Drawable resource of the shadow beside the menu, applied when attaching (0 = none). */
	public int shadowDrawable;

	private final CustomViewBehind viewBehind;
	private final CustomViewAbove viewAbove;
	private OnClosedListener onClosedListener;
	private OnContentClickListener onContentClickListener;
	private final SwitchListener switchListener = new SwitchListener() {
		@Override
		public void onSwitchChanged(boolean b) {
			if (onContentClickListener != null) {
				onContentClickListener.onContentClick(b);
			}
		}
	};

	public SlidingMenu(Context context) {
		super(context);
		viewBehind = new CustomViewBehind(context);
		viewAbove = new CustomViewAbove(context);
		viewBehind.setCustomViewAbove(viewAbove);
		viewAbove.setCustomViewBehind(viewBehind);
		viewBehind.setVisibility(View.GONE);
		addView(viewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * @param mode 0 left, 1 right, 2 both
	 */
	public void setMode(int mode) {
		viewBehind.setMode(mode);
	}

	/**
	 * Dragging the menu open is not supported, so the touch mode is only accepted.
	 */
	public void setTouchModeAbove(int mode) {
	}

	/**
	 * @param res dimension resource of the space left beside the menu
	 */
	public void setBehindOffsetRes(int res) {
		viewBehind.setWidthOffset(getResources().getDimensionPixelSize(res));
	}

	public void setFadeDegree(float degree) {
		viewBehind.setFadeDegree(degree);
	}

	/**
	 * Attaches the menu into a container, filling it, and applies the shadow drawable.
	 *
	 * @param fragment the hosting fragment
	 * @param style attach style (unused: the menu always fills the container)
	 * @param container the view the menu is added to
	 * @param overlay unused
	 */
	public void attachTo(Fragment fragment, int style, FrameLayout container, boolean overlay) {
		if (shadowDrawable != 0) {
			viewBehind.setShadowDrawable(getContext().getDrawable(shadowDrawable));
		}
		container.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Fills the menu with a new page.
	 *
	 * @param layoutRes layout of the page
	 * @param menuType -1 for the empty page, 10 to 14 for the settings sub-menus
	 * @param host the settings fragment the page works for
	 */
	public void setMenu(int layoutRes, int menuType, SettingsFragment host) {
		View content = LayoutInflater.from(getContext()).inflate(layoutRes, viewBehind, false);
		viewBehind.setupMenu(content, menuType, switchListener, host);
	}

	/**
	 * Opens the menu if it is closed, closes it if it is open.
	 */
	public void toggle() {
		boolean open = !viewAbove.isMenuOpen();
		viewAbove.setMenuOpen(open);
		viewBehind.setChildrenEnabled(open);
		if (open) {
			viewBehind.setVisibility(View.VISIBLE);
			viewBehind.setTranslationX(viewBehind.getMode() == 0 ? -getWidth() : getWidth());
			viewBehind.animate().translationX(0).setDuration(SLIDE_DURATION);
		} else {
			viewBehind.animate().cancel();
			viewBehind.setTranslationX(0);
			viewBehind.setVisibility(View.GONE);
			if (onClosedListener != null) {
				onClosedListener.onClosed();
			}
		}
	}

	public boolean isMenuShowing() {
		return viewAbove.isMenuOpen();
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public void setOnContentClickListener(OnContentClickListener listener) {
		onContentClickListener = listener;
	}
}
