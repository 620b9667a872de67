/*
 * Lays out a panel behind a sliding content view, and positions, scrolls, fades and shades it
 * according to a side mode (0 left, 1 right, 2 both) that the sliding menu sets. It also turns a
 * supplied content layout into one of five settings lists, chosen by menuType. setupMenu must run
 * before measuring, layout or any list use, because onMeasure, onLayout and getBehindWidth read
 * content, and the list, adapter and value lists are built there. Row clicks, switch attempts,
 * confirmation-dialog answers (onPositiveClick/onNegativeClick) and the custom delay picker
 * (onValueChange) write the host activity's preferences, tell MainScreen to refresh, and have the
 * adapter redraw rows from those preferences. For the preview list, getView drives a private
 * MediaPlayerWrapper through the pendingIndex, startPending and stopPending flags, with
 * Timer-based fades and a 100-second countdown, all stopped when the view is hidden.
 */
package CustomComponents;

import app.iap.AppStrings;
import app.iap.BoolIds;
import app.iap.DelayPickerDialogFragment;
import app.iap.ColorIds;
import app.iap.DrawableIds;
import app.iap.IdRes;
import app.iap.LayoutRes;
import app.iap.PrefKeys;

import helper.ActivityHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.elneria.lawofattraction.App;
import com.elneria.lawofattraction.ChoiceDialogFragment;
import com.elneria.lawofattraction.HomeActivity;
import com.elneria.lawofattraction.MainScreen;
import com.elneria.lawofattraction.ServicePlayer;
import com.elneria.lawofattraction.SettingsFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Menu view drawn behind the content. It also hosts the settings lists
 * and the background music preview.
 */
public class CustomViewBehind extends ViewGroup implements ChoiceDialogFragment.ChoiceListener, NumberPicker.OnValueChangeListener, SwipeRevealLayout.SwipeListener {

	private static final String TAG = "CustomViewBehind";

	/**
	 * menuType values passed to setupMenu. Each one selects which value lists are built, which
	 * footer is added, how SettingsAdapter draws rows and which branch of the row click listener
	 * runs.
	 */
	private static final int SETTINGS_PREVIEW = 10;
	private static final int SETTINGS_PLAY_DELAY = 11;
	private static final int SETTINGS_CONTENT = 12;
	private static final int SETTINGS_PLAY_COUNT = 13;
	private static final int SETTINGS_AWAKEN = 14;

	// 0 = left, 1 = right, 2 = left and right
	private int mode;
	/**
	 * While false, onInterceptTouchEvent and onTouchEvent both return true, so this group takes
	 * every touch and its children receive none; it stays false until setChildrenEnabled(true).
	 */
	private boolean childrenEnabled;
	private Drawable shadowDrawable, secondaryShadowDrawable;
	/**
	 * drawShadow draws nothing unless this is above zero and shadowDrawable is set.
	 */
	private int shadowWidth;
	/**
	 * Kept within 0..1 by setFadeDegree; drawFade multiplies it into the overlay alpha.
	 */
	private float fadeDegree;
	/**
	 * Factor applied to the content offset in scrollBehind; at 0, mode 0 always scrolls this view
	 * to x = 0.
	 */
	private float scrollScale;
	private View content, secondaryContent;
	private CustomViewAbove customViewAbove;
	/**
	 * Read by canDragTouch: 0 defers to canDragFrom, 1 always allows a drag, and any other value
	 * never does.
	 */
	private int touchMode = 0;
	private boolean fadeEnabled;
	private final Paint fadePaint = new Paint();
	/**
	 * Pixels taken off the width of both children in onMeasure and onLayout.
	 */
	private int widthOffset;
	private SlidingMenu.SwitchListener toggleListener;
	private int menuType;
	private SettingsAdapter adapter;
	private MySwitch audioSwitch, repeatInductionSwitch;
	/**
	 * Preview player for the background-music list; setupMenu releases it and creates a new one on
	 * every call.
	 */
	public MediaPlayerWrapper player;
	/**
	 * Makes the countdown start the fade-out only once per run; it is reset when a preview starts,
	 * when the countdown finishes or when setupMenu runs.
	 */
	boolean volumeFading;
	Timer fadeInTimer, fadeOutTimer;
	CountDownTimer tickTimer;
	/**
	 * Milliseconds since the preview countdown started; getView turns it into wheel progress as a
	 * fraction of 100000.
	 */
	float elapsedMillis;
	/**
	 * Last volume computed by a fade task, written from the Timer threads.
	 */
	double backgroundVolume;
	private SettingsFragment activityHost;
	private View footerView;
	LinearLayout switchRow;
	Typeface mediumTypeface, boldTypeface;

	private Bitmap selectorBitmap;
	private boolean selectorEnabled = true;
	private View selectedView;

	/**
	 * Touch band width in pixels, used by isInMarginRange; the constructor converts the 48 dp
	 * constant.
	 */
	private int marginThreshold;
	private static final int margin = 48;

	/**
	 * Row position of the last list click. applySettings and onPositiveClick read it to know which
	 * row a confirmed dialog was about.
	 */
	private int selectedIndex;
	/**
	 * pendingIndex is the preview row the wheel and player follow; 0 means none, because getView
	 * needs it above 0 and row 0 is the "none" row. pendingTrackIndex holds a row waiting for the
	 * preview confirmation dialog.
	 */
	int pendingIndex, pendingTrackIndex;
	/**
	 * Raw lists, read by index with casts; setupMenu builds each one only for the menu types that
	 * use it.
	 */
	private ArrayList trackNames, playValues, playLabels, contentLabels, contentValues, repeatCounts;
	ListView listView;
	DelayPickerDialogFragment timePicker;
	/**
	 * Set by clicks, the dialog and swipe closing; getView consumes and clears them on the next
	 * redraw of the pending row.
	 */
	boolean startPending, stopPending;

	/**
	 * Keeps swipe open or closed state per row, keyed by the position string given to bind in
	 * getView.
	 */
	private final ViewBinderHelper swipeHelper = new ViewBinderHelper();

	/**
	 * Instantiates a new CustomViewBehind.
	 * 
	 * @param context the associated Context
	 */
	public CustomViewBehind(Context context) {
		this(context, null);
	}

	/**
	 * Instantiates a new CustomViewBehind.
	 * 
	 * @param context the associated Context
	 * @param attrs the attrs
	 */
	public CustomViewBehind(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Converts the 48 dp constant to pixels for the current screen; at density 2.0 this gives
		// 96.
		marginThreshold = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, margin, getResources().getDisplayMetrics());
	}

	/*
 	Toggle the awaken at end audio switch
 */
	private void toggleAudio(final boolean newState){
		// Handles an attempted change of the awaken-at-end switch. Buyers either get the
		// preference written at once or get a confirmation dialog; other users see the switch
		// reverted and the unlock screen opened.
		final HomeActivity activity = ((HomeActivity)activityHost.getActivity());
		final MainScreen mainScreen = activity.listenFragment;
		SharedPreferences settings = activityHost.getActivity().getPreferences(0);
		boolean purchased = settings.getBoolean(PrefKeys.purchasedProKey, false);
		SharedPreferences.Editor editor;
		if (purchased){
			// While the main screen is locked the change is not written here. A dialog tagged
			// "100" asks first, and onPositiveClick with awakenSwitchCode flips the stored value.
			// The tag lookup keeps a second dialog from stacking on an open one.
			if (mainScreen.isLocked()){
				if (activityHost.getFragmentManager().findFragmentByTag("100")==null) {
					ChoiceDialogFragment dialog = new ChoiceDialogFragment(this,
							AppStrings.awakenAtEndChangeMessage, PrefKeys.awakenSwitchCode, false);
					dialog.show(activityHost.getFragmentManager(), "100");
				}
				return;
			}
			// Voice loops forever and the audio is off: ask before switching it on
			int currentLoopSetting = settings.getInt(PrefKeys.voiceLoopKey, 1);
			boolean isAudioCurrentlyEnabled = settings.getBoolean(PrefKeys.awakenOnKey, true);
			// A loop value of -1 means endless repeat. Turning audio on in that state asks first,
			// and on Yes onPositiveClick with awakenLoopCode flips the audio flag and sets the
			// loop count to 1.
			if (currentLoopSetting == -1 && !isAudioCurrentlyEnabled){
				if (activityHost.getFragmentManager().findFragmentByTag("100")==null) {
					ChoiceDialogFragment dialog = new ChoiceDialogFragment(this,
							AppStrings.awakenAtEndLoopWarning, (PrefKeys.awakenLoopCode), true);
					dialog.show(activityHost.getFragmentManager(), "100");
				}
				return;
			}
			// The preference is written before refreshSettings so that MainScreen reads the new
			// value; the switch and rows are then set to match.
			editor = settings.edit();
			editor.putBoolean(PrefKeys.awakenOnKey, newState);
			editor.apply();
			mainScreen.refreshSettings();
			audioSwitch.setChecked(newState);
			adapter.notifyDataSetChanged();
        } else {
			// The switch is put back to the state it had before the attempt, and the unlock screen
			// is opened instead.
			audioSwitch.setChecked(!newState);
			showUnlockPopup(activity);
        }
	}

	/*
	Toggle the repeat induction switch
*/
	private void toggleRepeatInduction(final boolean newState){
		final HomeActivity activity = ((HomeActivity) activityHost.getActivity());
		MainScreen mainScreen = activity.listenFragment;
		SharedPreferences settings = activityHost.getActivity().getPreferences(0);
		SharedPreferences.Editor editor;
		boolean purchased = settings.getBoolean(PrefKeys.purchasedProKey, false);
		if (purchased) {
			// Same locked-screen rule as toggleAudio. The dialog's answer arrives in
			// onPositiveClick or onNegativeClick with repeatInductionCode.
			if (mainScreen.isLocked()) {
				if (activityHost.getFragmentManager().findFragmentByTag("100") == null) {
					ChoiceDialogFragment dialog = new ChoiceDialogFragment(this,
							AppStrings.repeatInductionChangeMessage, PrefKeys.repeatInductionCode, false);
					dialog.show(activityHost.getFragmentManager(), "100");
				}
				return;
			}
			editor = settings.edit();
			editor.putBoolean(PrefKeys.repeatInductionKey, newState);
			editor.apply();
			mainScreen.refreshSettings();
			repeatInductionSwitch.setChecked(newState);
        } else {
			// Non-buyers: the switch returns to its prior state and the unlock screen opens.
			repeatInductionSwitch.setChecked(!newState);
			showUnlockPopup(activity);
        }
	}

	/*
   Handle Click on Play Count
	*/
	private void cyclePlayCount(){
		SharedPreferences settings = activityHost.getActivity().getPreferences(0);
		boolean isAudioOnEnd = settings.getBoolean(PrefKeys.awakenOnKey, true);
		boolean isDelayEnabled = settings.getInt(PrefKeys.backgroundDelayKey, 0) != 0;
		// Warn the user if awaken audio or a delay ending is on
		if (isAudioOnEnd || isDelayEnabled){
			ChoiceDialogFragment dialog = new ChoiceDialogFragment(this,
					AppStrings.settingChangeMessage, PrefKeys.infiniteLoopCode, true);
			dialog.show(activityHost.getFragmentManager(), "100");
			return;
		}
		applySettings();
	}

	/*
 	Apply the selected play count and turn off awaken audio and the delay ending
 */
	private void applySettings(){
		// selectedIndex indexes repeatCounts, so it must come from a play-count row click. Index 0
		// of playValues and playLabels is the no-delay entry, so the delay ending is cleared
		// together with awaken audio.
		int loopValue = (int) repeatCounts.get(selectedIndex);
		SharedPreferences settings = activityHost.getActivity().getPreferences(0);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PrefKeys.awakenOnKey, false);
		editor.putInt(PrefKeys.backgroundDelayKey, (int) playValues.get(0));
		editor.putString(PrefKeys.backgroundDelayNameKey, (String) playLabels.get(0));
		editor.putInt(PrefKeys.voiceLoopKey, loopValue);
		// Only a count of 1 (or any value up to 1 other than -1) hides the repeat-induction row.
		// For example, 1 hides it, while 2, 3 and -1 show it. INVISIBLE keeps the row's space,
		// whereas setupMenu uses GONE.
		switchRow.setVisibility(loopValue <= 1 && loopValue != -1 ? View.INVISIBLE : View.VISIBLE);
		editor.apply();
		adapter.notifyDataSetChanged();
		MainScreen mainScreen = ((HomeActivity) activityHost.getActivity()).listenFragment;
		mainScreen.pendingResume = false;
		mainScreen.refreshSettings();
		if (toggleListener != null) {
			toggleListener.onSwitchChanged(false);
		}
	}

	/*
     Show Unlock App popup
     */
	private void showUnlockPopup(final HomeActivity activity){
		// The listener is told first; the unlock screen then opens 400 ms later, posted through a
		// Handler on the calling thread's looper.
		if (toggleListener != null) {
			toggleListener.onSwitchChanged(false);
		}
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.openUnlockScreen();
			}
		}, 400);
	}

	private int getSelectorTop() {
		// Centres the selector bitmap vertically on the selected view; for example, a top of 100,
		// a height of 60 and a bitmap 20 high give 100 + 20 = 120.
		return selectedView.getTop() + (selectedView.getHeight() - selectorBitmap.getHeight()) / 2;
	}

	/**
	 * Returns the closed menu view horizontal position.
	 * 
	 * @param content the current content view
	 * @return The closed menu view horizontal position.
	 */
	public int getClosedLeft(View content) {
		// Modes 0 and 2 put the closed menu one behind-width left of the content; for example,
		// content left 0 with a behind width of 300 gives -300. The width comes from this view's
		// own content child, not from the parameter.
		switch (mode) {
		case 0:
		case 2:
			return content.getLeft() - getBehindWidth();
		case 1:
			return content.getLeft();
		default:
			return 0;
		}
	}

	/**
	 * Returns the opened menu view horizontal position.
	 * 
	 * @param content
	 *            the current content view
	 * @return The opened menu view horizontal position.
	 */
	public int getOpenedLeft(View content) {
		// Mode 0 opens flush with the content's left edge, while modes 1 and 2 open one
		// behind-width to its right; any other mode gives 0.
		switch (mode) {
		case 0:
			return content.getLeft();
		case 1:
		case 2:
			return content.getLeft() + getBehindWidth();
		default:
			return 0;
		}
	}

	/**
	 * Returns the target horizontal position for the given menu side.
	 *
	 * @param content the current content view
	 * @param whichMenu 0 or 2
	 * @return the target horizontal position
	 */
	public int getTargetX(View content, int whichMenu) {
		// whichMenu 0 targets the left side and 2 the right. Any other value, or a side the mode
		// does not allow, falls through to content.getLeft(), so the content stays where it is.
		switch (mode) {
		case 0:
			if (whichMenu == 0)
				return content.getLeft() - getBehindWidth();
			else if (whichMenu == 2)
				return content.getLeft();
			break;
		case 1:
			if (whichMenu == 0)
				return content.getLeft();
			else if (whichMenu == 2)
				return content.getLeft() + getBehindWidth();
			break;
		case 2:
			if (whichMenu == 0)
				return content.getLeft() - getBehindWidth();
			else if (whichMenu == 2)
				return content.getLeft() + getBehindWidth();
			break;
		}
		return content.getLeft();
	}

	/**
	 * Clamps a value (x) to its expected range
	 *
	 * @param x
	 * @return The clamped value
	 */
	public int clampPosition(int x) {
		// First snaps x to 0, 1 or 2, then removes the side the mode lacks. Mode 0 turns 2 into 0,
		// and mode 1 turns 0 into 2. For example, x = 5 in mode 0 becomes 2 and then 0, while x =
		// 1 stays 1 in every mode.
		if (x > 1)
			x = 2;
		else if (x < 1)
			x = 0;
		switch (mode) {
		case 0:
			if (x > 1)
				return 0;
			break;
		case 1:
			if (x < 1)
				return 2;
		}
		return x;
	}

	/**
	 * Checks to see if x is within the margin
	 *
	 * @param content
	 * @param x
	 * @return Checks if left or right margin contains x
	 */
	public boolean isInMarginRange(View content, int x) {
		// Both bands are inclusive and marginThreshold pixels wide. With content left at 0 and a
		// threshold of 96, any x from 0 to 96 is in the left band.
		boolean leftMarginContainsX = x >= content.getLeft() && x <= content.getLeft() + marginThreshold;
		boolean rightMarginContainsX = x <= content.getRight() && x >= content.getRight() - marginThreshold;
		switch (mode) {
		case 0:
			return leftMarginContainsX;
		case 1:
			return rightMarginContainsX;
		case 2:
			return leftMarginContainsX || rightMarginContainsX;
		}
		return false;
	}

	/**
	 * Can open right?
	 * 
	 * @param dx the dx
	 * @return true, if successful
	 */
	public boolean canOpenRight(float dx) {
		// Only the sign of dx matters in modes 0 and 1, and mode 2 accepts any drag; an unknown
		// mode gives false.
		switch (mode) {
		case 0:
			return dx > 0;
		case 1:
			return dx < 0;
		case 2:
			return true;
		}
		return false;
	}

	/**
	 * Can open left?
	 * 
	 * @param dx the dx
	 * @return true, if successful
	 */
	public boolean canOpenLeft(float dx) {
		switch (mode) {
		case 0:
			return dx < 0;
		case 1:
			return dx > 0;
		case 2:
			return true;
		}
		return false;
	}

	/**
	 * Sets the touch mode.
	 * 
	 * @param i the new touch mode
	 */
	public void setTouchMode(int i) {
		touchMode = i;
	}

	/**
	 * Can drag touch?
	 * 
	 * @param content the content
	 * @param whichMenu the which menu
	 * @param touchX the touch x
	 * @return true, if successful
	 */
	public boolean canDragTouch(View content, int whichMenu, float touchX) {
		// Mode 0 checks the touch position against the content edges; mode 1 allows a drag from
		// anywhere; other modes allow none.
		if (touchMode == 0) {
			return canDragFrom(content, whichMenu, touchX);
		} else {
			return touchMode == 1;
		}
	}

	/**
	 * Can drag from.
	 * 
	 * @param content the content
	 * @param whichMenu the which menu
	 * @param touchX the touch x
	 * @return true, if successful
	 */
	public boolean canDragFrom(View content, int whichMenu, float touchX) {
		// In mode 2 the side comes from whichMenu, and any value other than 0 or 2 falls out of
		// the switch and returns false.
		switch (mode) {
		case 0:
			return touchX >= content.getLeft();
		case 1:
			return touchX <= content.getRight();
		case 2:
			if (whichMenu == 0)
				return touchX >= content.getLeft();
			else if (whichMenu == 2)
				return touchX <= content.getRight();
		}
		return false;
	}

	/**
	 * Gets the behind width.
	 * 
	 * @return the behind width
	 */
	public int getBehindWidth() {
		// Width of the primary content child, so it is 0 before the first layout and throws if
		// setupMenu has not run yet.
		return content.getWidth();
	}

	/**
	 * Gets the behind content.
	 * 
	 * @return the behind content
	 */
	public View getContent() {
		return content;
	}

	/**
	 * Gets the margin threshold.
	 * 
	 * @return the margin threshold
	 */
	public int getMarginThreshold() {
		return marginThreshold;
	}

	/**
	 * Starts background audio with Fade In Effect
	 */
	public void startBackgroundFadeIn() {
		// Starts the preview player silent, then a Timer task raises its volume towards
		// MainScreen's background level, reading that level once at the start. Any fade-in already
		// running is cancelled first so two tasks never set the volume together.
		if (player==null){
			return;
		}
		AppStrings.logWarning("playing background audio with fade");
		if (fadeInTimer!=null){
			fadeInTimer.cancel();
		}
		player.setVolume(0, 0);
		player.play();
		final HomeActivity activity = ((HomeActivity) activityHost.getActivity());
		final MainScreen mainScreen = activity.listenFragment;
		final float backgroundVolumeLevel = mainScreen.getBackgroundVolumeLevel();
		final Timer timer = fadeInTimer = new Timer();
		TimerTask task;
		final float volumeRange = backgroundVolumeLevel;
		task = new TimerTask() {
			long elapsed = 0;
			public void run() {
				try{
					// elapsed is in milliseconds, so dividing by fadeInDuration * 1000 gives a
					// fraction t of the fade. The curve t * e^(fadeInCurve * (t - 1)) is 0 at t =
					// 0 and exactly 1 at t = 1.
					float elapsedSeconds = elapsed / (PrefKeys.fadeInDuration * 1000.0F);
					float exponentialDistribution = (float) (elapsedSeconds * Math.exp(PrefKeys.fadeInCurve * (elapsedSeconds - 1)));
					float newVolume = volumeRange * exponentialDistribution;
					backgroundVolume = newVolume;
					// Once the curve reaches the target, the volume is set to the exact level and
					// the timer stops. If the level is 0, this happens on the first tick.
					if (backgroundVolume>=(backgroundVolumeLevel)){
						AppStrings.logWarning("background player volume set to " + backgroundVolumeLevel);
						player.setVolume((float) backgroundVolumeLevel, (float) backgroundVolumeLevel);
						fadeInTimer.cancel();
					} else {
						AppStrings.logWarning("background player volume set to " + backgroundVolume);
						player.setVolume((float) backgroundVolume, (float) backgroundVolume);
					}
				} catch (Exception e){
						AppStrings.logWarning("exception in setting volume for background player");
				}
				// elapsed is advanced even when setting the volume throws, so a failed tick does
				// not stall the curve.
				elapsed += PrefKeys.fadeInterval;
			}
		};
		// The first tick runs at once, then one every fadeInterval ms on the Timer's own thread,
		// not the UI thread.
		timer.scheduleAtFixedRate(task, 0, PrefKeys.fadeInterval);
	}

	/**
	 * Returns the current mode of the menu.
	 * 
	 * @return The current mode of the menu.
	 */
    public int getMode() {
		return mode;
	}

	/**
	 * Returns the menu's current scroll scale.
	 * 
	 * @return The menu's current scroll scale.
	 */
    public float getScrollScale() {
		return scrollScale;
	}

	/**
	 * Gets the secondary menu.
	 * 
	 * @return The secondary menu.
	 */
	public View getSecondaryContent() {
		return secondaryContent;
	}

	/**
	 * Get Service Binder
	 *
	 */
	public ServicePlayer getServiceBinder(){
		return activityHost.getServicePlayer();
	}

	/**
	 * Scroll behind.
	 * 
	 * @param content the content
	 * @param x the x
	 * @param y the y
	 */
	public void scrollBehind(View content, int x, int y) {
		// Scrolls this view in parallax with the content position x and hides it when no menu side
		// is exposed. Example for mode 0: behind width 300 and scrollScale 0.5 give scrollTo(0) at
		// x = -300 and scrollTo(150) at x = 0.
		boolean visible = true;
		switch (mode) {
		case 0:
			if (x >= content.getLeft())
				visible = false;
			scrollTo((int) ((x + getBehindWidth()) * scrollScale), y);
			break;
		case 1:
			if (x <= content.getLeft())
				visible = false;
			scrollTo((int) (getBehindWidth() - getWidth() + (x - getBehindWidth()) * scrollScale), y);
			break;
		case 2:
			// In mode 2 only the side being revealed is shown: the primary child when x is left of
			// the content, the secondary child when x is right of it.
			this.content.setVisibility(x >= content.getLeft() ? View.INVISIBLE : View.VISIBLE);
			secondaryContent.setVisibility(x <= content.getLeft() ? View.INVISIBLE : View.VISIBLE);
			visible = x != 0;
			if (x <= content.getLeft()) {
				scrollTo((int) ((x + getBehindWidth()) * scrollScale), y);
			} else {
				scrollTo((int) (getBehindWidth() - getWidth() + (x - getBehindWidth()) * scrollScale), y);
			}
			break;
		}
		if (!visible){
			Log.v(TAG, "behind INVISIBLE");
		}
		setVisibility(visible ? VISIBLE : INVISIBLE);
	}


	/**
	 * Setup menu.
	 *
	 * @param content the content below the menu
	 */
	public void setupMenu(View content, int menuType, SlidingMenu.SwitchListener toggleListener,
	                      SettingsFragment activityHost) {
		// The previous content child is removed so that onMeasure and onLayout handle only one
		// primary child.
		if (this.content!=null){
			removeView(this.content);
		}
		this.menuType = menuType;
		this.activityHost = activityHost;
		this.toggleListener = toggleListener;
		this.content = content;
		addView(content);
		// Clears the preview row, so no row shows the wheel until a play click or dialog sets one.
		pendingIndex = 0;
		// A new player is created on every setup call, after the previous one and its countdown
		// are let go.
		if (player!=null){
			player.release();
		}
		if (tickTimer!=null){
			tickTimer.cancel();
		}
		player = new MediaPlayerWrapper(App.getAppContext());
		volumeFading = false;

		// Only one row may be swiped open at a time, and row "0" (the none row) cannot swipe. Row
		// "2" is opened at 800 ms and closed again at 1200 ms.
		if (this.menuType == SETTINGS_PREVIEW){
			swipeHelper.setOpenOnlyOne(true);
			swipeHelper.lockSwipe("0");

			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeHelper.openLayout("2");
				}
			}, 800);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeHelper.closeLayout("2");
				}
			}, 1200);

			// A 100-second countdown that ticks every millisecond (in practice limited by the main
			// looper). It is only created here; getView starts it when a preview begins.
			tickTimer = new CountDownTimer(100000, 1) {

				@Override
				public void onTick(long millisUntilFinished) {
					elapsedMillis = 100000 - millisUntilFinished;
					// Once more than 90 seconds have passed, the fade-out starts, once, giving the
					// last 10 seconds to the fade.
					if (elapsedMillis > 90000 && !volumeFading){
						volumeFading = true;
						startBackgroundFadeOut();
					}
				}

				@Override
				public void onFinish() {
					// At the end, playback stops and the rows redraw, so the pending row returns
					// to its play icon.
					elapsedMillis = 0;
					volumeFading = false;
					if (player.isPlaying()){
						player.stop();
					}
					adapter.notifyDataSetChanged();
				}
			};

		}

		// The settings-list setup runs only when the content has the settings list; otherwise no
		// adapter or value lists are built.
		if ((listView = (ListView) content.findViewById(IdRes.settingsList))!= null) {
			mediumTypeface = Typeface.createFromAsset(content.getResources().getAssets(), "HelveticaNeueLTStd-Md.otf");
			boldTypeface = Typeface.createFromAsset(content.getResources().getAssets(), "HelveticaNeueLTStd-Bd.otf");

			if (this.menuType == SETTINGS_PREVIEW) {

				trackNames = new ArrayList();
				trackNames.add(AppStrings.noneLabel);
				trackNames.add(AppStrings.pureEmbraceTitle);
				trackNames.add(AppStrings.lettingGoTitle);
				trackNames.add(AppStrings.adriftTitle);
				trackNames.add(AppStrings.floatingTitle);
				trackNames.add(AppStrings.brookTitle);
				trackNames.add(AppStrings.beachTitle);
				trackNames.add(AppStrings.rainTitle);

				// Adds an empty footer row after the track list.
				listView.addFooterView(new View(activityHost.getActivity())); // Empty footer row

			} else if (this.menuType == SETTINGS_CONTENT) {

				contentLabels = new ArrayList();
				contentLabels.add(AppStrings.tensionReleaseTitle);
				contentLabels.add(AppStrings.relaxingColorTitle);

				contentValues = new ArrayList();
				contentValues.add(PrefKeys.inductionAAudioFile);
				contentValues.add(PrefKeys.inductionBAudioFile);

				// Only the content menu makes the secondary row visible.
				content.findViewById(IdRes.secondaryRow).setVisibility(View.VISIBLE);

			} else if (this.menuType == SETTINGS_AWAKEN) {

				// The awaken footer's text is filled later by getView for row 0, depending on the
				// after-ending preference.
				LayoutInflater inflater = (LayoutInflater) activityHost.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				footerView = inflater.inflate(LayoutRes.footerLayout, null);
				listView.addFooterView(footerView,null,false);

			} else {
				// Labels and values are paired by index. Value 0 at index 0 means no delay
				// (cyclePlayCount treats any non-zero delay as enabled), and -1 at the last index
				// marks the custom entry that opens the delay picker.
				playLabels = new ArrayList();
				playLabels.add(AppStrings.noneLabel);
				playLabels.add(AppStrings.fiveMinutes);
				playLabels.add(AppStrings.tenMinutes);
				playLabels.add(AppStrings.twentyMinutes);
				playLabels.add(AppStrings.thirtyMinutes);
				playLabels.add(AppStrings.hoursEllipsisLabel);

				playValues = new ArrayList();
				playValues.add(0);
				playValues.add(300);
				playValues.add(600);
				playValues.add(1200);
				playValues.add(1800);
				playValues.add(-1);

				if (this.menuType == SETTINGS_PLAY_DELAY) {

					LayoutInflater inflater = (LayoutInflater) activityHost.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					footerView = inflater.inflate(LayoutRes.footerLayout, null);
					((TextView)footerView.findViewById(IdRes.footerText)).setText(AppStrings.continueBackgroundHint);
					// Adding footer layout to your listview
					listView.addFooterView(footerView, null, false);

				} else {

					// Play counts read by index; -1 stands for endless looping throughout this
					// class.
					repeatCounts = new ArrayList();
					repeatCounts.add(1);
					repeatCounts.add(2);
					repeatCounts.add(3);
					repeatCounts.add(-1);

					LayoutInflater inflater = (LayoutInflater) activityHost.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					footerView = inflater.inflate(LayoutRes.switchRowLayout, null);
					switchRow = footerView.findViewById(IdRes.switchRowContainer);

					SharedPreferences settings = activityHost.getActivity().getPreferences(0);

					TextView titleTV = switchRow.findViewById(IdRes.switchTitle);
					titleTV.setText(AppStrings.repeatInductionTitle);
					// A smaller title size is used when the language code is DE or RU.
					if (AppStrings.languageCode.equalsIgnoreCase("DE") || AppStrings.languageCode.equalsIgnoreCase("RU")){
						titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					}

					TextView descriptionTV = switchRow.findViewById(IdRes.switchDescription);
					descriptionTV.setText(AppStrings.inductionDescription);

					repeatInductionSwitch = switchRow.findViewById(IdRes.switchControl);
					boolean isRepeat = settings.getBoolean(PrefKeys.repeatInductionKey, true);
					repeatInductionSwitch.setChecked(isRepeat);
					repeatInductionSwitch.setTextOn(AppStrings.onLabel.toUpperCase());
					repeatInductionSwitch.setTextOff(AppStrings.offLabel.toUpperCase());
					repeatInductionSwitch.setSwitchTypeface(mediumTypeface);
					repeatInductionSwitch.setOnChangeAttemptListener(new MySwitch.ChangeAttemptListener() {
						@Override
						public void onChangeAttempt(boolean state) {
							toggleRepeatInduction(state);
						}
					});

					// The repeat-induction row is hidden (GONE) for a count of 1 and shown for 2,
					// 3 or -1; a defaultLoopCount of 0 hides it in every case.
					int loopValue = settings.getInt(PrefKeys.voiceLoopKey, 1);
					switchRow.setVisibility(loopValue <= 1 && loopValue != -1 ? View.GONE : View.VISIBLE);
					if (AppStrings.defaultLoopCount == 0){
						switchRow.setVisibility(View.GONE);
					}

					// Adding footer layout to your listview
					listView.addFooterView(footerView,null,false);
				}
			}

			// Resource 0 is passed because getView inflates its own row layouts.
			adapter = new SettingsAdapter(activityHost.getActivity(), 0);
			listView.setAdapter(adapter);

			// Handle row selection
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {

					Log.d(TAG,"CVB_LOG: Item Clicked = "+position);
					// Stored before any dialog opens, so onPositiveClick can apply the same row
					// once the user confirms.
					selectedIndex = position;
					final HomeActivity activity = ((HomeActivity)activityHost.getActivity());
					MainScreen mainScreen = activity.listenFragment;
					SharedPreferences settings = activityHost.getActivity().getPreferences(0);
					boolean purchased = settings.getBoolean(PrefKeys.purchasedProKey, false);
					SharedPreferences.Editor editor;
					// Delay ending: non-buyers get the unlock screen. A locked screen asks first.
					// An endless loop warns first. The custom entry (-1) opens the picker, whose
					// result arrives in onValueChange. Any other entry is written at once with the
					// picker value reset to 0.
					if (menuType == SETTINGS_PLAY_DELAY){
						if (!purchased){
							ActivityHelper.logEvent(activity,"settings_delay_ending_opened_unlock_popup");
							showUnlockPopup(activity);
							return;
						}

						ActivityHelper.logEvent(activity,"settings_delay_ending_changed");
						// When a "100" dialog is already showing, no new one opens and the click
						// falls through to the redraw and listener call at the end.
						if (mainScreen.isLocked()){
							if (activityHost.getFragmentManager().findFragmentByTag("100")==null) {
								ChoiceDialogFragment dialog = new ChoiceDialogFragment(CustomViewBehind.this,
										AppStrings.delayEndingChangeMessage, PrefKeys.delayEndingCode, false);
								dialog.show(activityHost.getFragmentManager(), "100");
								return;
							}
						} else {
							// Check for Awaken on End setting
							int currentLoopSetting = settings.getInt(PrefKeys.voiceLoopKey, 1);
							if (currentLoopSetting == -1){
								ChoiceDialogFragment dialog = new ChoiceDialogFragment(CustomViewBehind.this,
										AppStrings.delayEndingLoopWarning, PrefKeys.delayEndingLoopCode, true);
								dialog.show(activityHost.getFragmentManager(), "100");
								return;
							}
							// Check if Custom
							if ((Integer) playValues.get(position) == -1){
								timePicker = new DelayPickerDialogFragment();
								timePicker.setValueChangeListener(CustomViewBehind.this);
								timePicker.show(activityHost.getFragmentManager(), "time picker");
							} else {
								editor = settings.edit();
								editor.putInt(PrefKeys.backgroundDelayPickerKey, 0);
								editor.putInt(PrefKeys.backgroundDelayKey, (Integer) playValues.get(position));
								editor.putString(PrefKeys.backgroundDelayNameKey, (String) playLabels.get(position));
								editor.apply();
								mainScreen.refreshPlayback();
							}
						}

					} else if (menuType == SETTINGS_CONTENT){
						if (!purchased){
							ActivityHelper.logEvent(activity,"settings_multi_induction_opened_unlock_popup");
							showUnlockPopup(activity);
							return;
						}
						// Stores both the display label and the audio file value for the chosen
						// row; getView later compares the stored label to each row's label.
						if (mainScreen.isLocked()){
							ChoiceDialogFragment dialog = new ChoiceDialogFragment(CustomViewBehind.this,
									AppStrings.inductionChangeMessage, PrefKeys.inductionCode, false);
							dialog.show(activityHost.getFragmentManager(), "100");
							return;
						}
						editor = settings.edit();
						editor.putString(PrefKeys.inductionMusicKey, (String) contentLabels.get(position));
						editor.putString(PrefKeys.inductionValueKey, (String) contentValues.get(position));
						editor.apply();
						mainScreen.refreshSettings();
					} else if (menuType == SETTINGS_PLAY_COUNT){
						if (!purchased) {
							ActivityHelper.logEvent(activity,"settings_play_count_opened_unlock_popup");
							showUnlockPopup(activity);
							return;
						}
						ActivityHelper.logEvent(activity,"settings_play_count_changed");
						if (mainScreen.isLocked()){
							ChoiceDialogFragment dialog = new ChoiceDialogFragment(CustomViewBehind.this,
									AppStrings.playCountChangeMessage, PrefKeys.playCountCode, false);
							dialog.show(activityHost.getFragmentManager(), "100");
							return;
						}
						// A count of -1 goes through cyclePlayCount, which may warn first and
						// finally calls applySettings.
						int loopValue = (int) repeatCounts.get(position);
						// Check for Infinite Loop, warn user for Audio Awaken
						if (loopValue == -1){
							cyclePlayCount();
							return;
						}
						if (mainScreen.isLocked()){
							ChoiceDialogFragment dialog = new ChoiceDialogFragment(CustomViewBehind.this,
									AppStrings.playCountChangeMessage, PrefKeys.playCountCode, false);
							dialog.show(activityHost.getFragmentManager(), "100");
							return;
						}
						// pendingResume is cleared before refreshPlayback so the new count is
						// applied without resuming.
						editor = settings.edit();
						editor.putInt(PrefKeys.voiceLoopKey, loopValue);
						editor.apply();
						mainScreen.pendingResume = false;
						mainScreen.refreshPlayback();
					} else if (menuType == SETTINGS_AWAKEN){
						Log.d(TAG,"Awaken: Index = "+position);
						if (!purchased) {
							ActivityHelper.logEvent(activity,"settings_awaken_end_opened_unlock_popup");
							showUnlockPopup(activity);
							return;
						}
						ActivityHelper.logEvent(activity,"settings_awaken_end_changed");
						if (mainScreen.isLocked()){
							if (activityHost.getFragmentManager().findFragmentByTag("100")==null) {
								ChoiceDialogFragment dialog = new ChoiceDialogFragment(CustomViewBehind.this,
										AppStrings.awakenAtEndChangeMessage, PrefKeys.awakenTimingCode, false);
								dialog.show(activityHost.getFragmentManager(), "100");
								return;
							}
						} else {
							editor = settings.edit();
							if (position == 1){
								editor.putBoolean(PrefKeys.awakenAfterEndingKey, false);
							} else if (position == 2){
								editor.putBoolean(PrefKeys.awakenAfterEndingKey, true);
							}
							editor.apply();
							mainScreen.refreshPlayback();
						}

					}

					// Reached only by clicks that did not return early. Content and awaken menus
					// pass true to the listener; the other menus pass false.
					adapter.notifyDataSetChanged();
					if (toggleListener!=null) {
						if (menuType == SETTINGS_PLAY_COUNT) {
							int loopValue = (int) repeatCounts.get(position);
							// Same visibility rule as in setupMenu (1 hides, 2, 3 and -1 show),
							// but using INVISIBLE, which keeps the footer's space.
							footerView.setVisibility(loopValue <= 1 && loopValue != -1 ? View.INVISIBLE : View.VISIBLE);
							if (AppStrings.defaultLoopCount == 0) {
								footerView.setVisibility(View.INVISIBLE);
							}
							toggleListener.onSwitchChanged(false);
						} else if (menuType == SETTINGS_PREVIEW) {
							toggleListener.onSwitchChanged(false);
						} else if (menuType == SETTINGS_PLAY_DELAY) {
							toggleListener.onSwitchChanged(false);
						} else {
							toggleListener.onSwitchChanged(true);
						}
					}
				}
			});

		}

	}

	/**
	 * Fades the preview player out over fadeOutDuration, starting from MainScreen's level read
	 * once, and stops it at zero. A fade-out already running is cancelled first.
	 */
	public void startBackgroundFadeOut() {
		if (player==null){
			return;
		}

		AppStrings.logWarning("stop background audio with fade");

		if (fadeOutTimer!=null){
			fadeOutTimer.cancel();
		}

		HomeActivity activity = ((HomeActivity)activityHost.getActivity());
		MainScreen mainScreen = activity.listenFragment;

		float backgroundVolumeLevel = mainScreen.getBackgroundVolumeLevel();

		final Timer timer = fadeOutTimer = new Timer();
		TimerTask task;
		final float volumeRange = backgroundVolumeLevel;
		task = new TimerTask() {
			long elapsed = 0;
			public void run() {
				float elapsedSeconds = elapsed / (PrefKeys.fadeOutDuration * 1000.0F);
				// With t the fraction of the fade, the curve (1 - t) * e^(-fadeOutCurve * t) is 1
				// at t = 0 and 0 at t = 1, so volume starts at the full level and reaches 0 after
				// fadeOutDuration.
				float exponentialDistribution = (float) ((1 - elapsedSeconds) * Math.exp(-PrefKeys.fadeOutCurve * elapsedSeconds));
				float newVolume = volumeRange * exponentialDistribution;
				try{
					backgroundVolume = newVolume;
					// At or below zero the player stops, the volume is set to 0 and the timer is
					// cancelled, so no later tick touches the stopped player.
					if (backgroundVolume<=0){
						AppStrings.logWarning("background player volume set to 0 in fading");
						player.stop();
						player.setVolume(0, 0);
						fadeOutTimer.cancel(); // stop timer thread
					} else {
						AppStrings.logWarning("background player volume set to " + backgroundVolume);
						player.setVolume((float) backgroundVolume, (float) backgroundVolume);
					}
				} catch (IllegalStateException e){
					e.printStackTrace();
				}
				elapsed += PrefKeys.fadeInterval;
			}
		};
		timer.scheduleAtFixedRate(task, 0, PrefKeys.fadeInterval);
	}

	/**
	 * Handle visibility.
	 * 
	 * @param i the visibility state
	 */
	void handleVisibility(int i) {
		// Stops all preview activity when hidden: player, countdown (with elapsed time reset),
		// both fades, then a row redraw so the play icons show. VISIBLE changes nothing.
		if ((i == INVISIBLE) || (i == GONE)) {
			if (player!=null && player.isPlaying()){
				Log.d(TAG, "WHEEL1: Player Stopped ");
				player.stop();
			}
			if (tickTimer!=null) {
				tickTimer.cancel();
				elapsedMillis = 0;
			}
            if (fadeInTimer!=null){
                fadeInTimer.cancel();
            }
            if (fadeOutTimer!=null){
                fadeOutTimer.cancel();
            }
			if (adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onNegativeClick(boolean isDialogButton, int resultCode) {
		// Cancelling an awaken dialog only redraws, so the switch row re-reads the unchanged
		// preference. Cancelling the repeat-induction dialog inverts the switch.
		if (resultCode==PrefKeys.awakenSwitchCode || resultCode==PrefKeys.awakenLoopCode){
			Log.d(TAG,"Awaken: selected switch Cancel"+isDialogButton);
			adapter.notifyDataSetChanged();
		} else if (resultCode==PrefKeys.repeatInductionCode){
			boolean isRepeatOn = repeatInductionSwitch.isChecked();
			repeatInductionSwitch.setChecked(!isRepeatOn);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/* (non-Javadoc)
	 * @see android.view.View#scrollTo(int, int)
	 */
	@Override
    public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	/**
	 * Intercepts touch events while the children are disabled.
	 * 
	 * @param ev the motion event
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !childrenEnabled;
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Both children sit at the top-left corner, narrowed by widthOffset; for example, 1080
		// wide with an offset of 200 gives 880.
		int width = r - l;
		int height = b - t;
		content.layout(0, 0, width - widthOffset, height);
		if (secondaryContent != null)
			secondaryContent.layout(0, 0, width - widthOffset, height);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This view takes the full size from its specs. Children get an exact width-minus-offset
		// spec, because getChildMeasureSpec returns EXACTLY for a non-negative child dimension.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		final int contentWidth = getChildMeasureSpec(widthMeasureSpec, 0, width-widthOffset);
		final int contentHeight = getChildMeasureSpec(heightMeasureSpec, 0, height);
		content.measure(contentWidth, contentHeight);
		if (secondaryContent != null)
			secondaryContent.measure(contentWidth, contentHeight);
	}

	@Override
	public void onPositiveClick(boolean isDialogButton, int resultCode) {
		// Applies the change the confirmed dialog was about, chosen by resultCode. Most branches
		// read selectedIndex from the click that opened the dialog, then refresh MainScreen.
		HomeActivity activity = ((HomeActivity)activityHost.getActivity());
		MainScreen mainScreen = activity.listenFragment;
		SharedPreferences settings = activityHost.getActivity().getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		if (resultCode==PrefKeys.delayEndingCode){
			// Custom delay opens the time picker
			int delayValue = (int) playValues.get(selectedIndex);
			// The custom entry opens the picker and records delayEndingCode on it, so
			// onValueChange also knows to reset an endless loop.
			if (delayValue == -1){
				timePicker = new DelayPickerDialogFragment();
				timePicker.setValueChangeListener(this);
				timePicker.show(activityHost.getFragmentManager(), "time picker");
				timePicker.pickerValue = PrefKeys.delayEndingCode;
			} else {
				editor.putInt(PrefKeys.backgroundDelayKey, (Integer) playValues.get(selectedIndex));
				editor.putString(PrefKeys.backgroundDelayNameKey, (String) playLabels.get(selectedIndex));
				int currentLoopSetting = settings.getInt(PrefKeys.voiceLoopKey, 1);
				// A delay ending cannot coexist with endless looping, so a loop of -1 is dropped
				// to 1.
				if (currentLoopSetting == -1){
					mainScreen.pendingResume = false;
					editor.putInt(PrefKeys.voiceLoopKey, 1);
				}
				editor.apply();
				mainScreen.refreshSettings();
			}
		} else if (resultCode==PrefKeys.inductionCode) {
			editor.putString(PrefKeys.inductionMusicKey, (String)contentLabels.get(selectedIndex));
			editor.putString(PrefKeys.inductionValueKey, (String)contentValues.get(selectedIndex));
			editor.apply();
			mainScreen.refreshSettings();
		} else if (resultCode==PrefKeys.playCountCode) {
			int loopValue = (int) repeatCounts.get(selectedIndex);
			editor.putInt(PrefKeys.voiceLoopKey, loopValue);
			footerView.setVisibility(loopValue<=1 && loopValue!=-1?View.INVISIBLE:View.VISIBLE);
			// Choosing endless looping also clears awaken audio and sets the delay to index 0, the
			// no-delay entry.
			if (loopValue == -1){
				// turn off awaken on play complete
				editor.putBoolean(PrefKeys.awakenOnKey, false);
				// turn off play delay
				editor.putInt(PrefKeys.backgroundDelayKey, (Integer) playValues.get(0));
				editor.putString(PrefKeys.backgroundDelayNameKey, (String) playLabels.get(0));
			}
			editor.apply();
			mainScreen.pendingResume = false;
			mainScreen.refreshSettings();
		} else if (resultCode==PrefKeys.infiniteLoopCode){
			// applySettings does its own redraw and listener call, so the shared steps at the end
			// are skipped.
			applySettings();
			return;
		} else if (resultCode==PrefKeys.delayEndingLoopCode) {
			// Custom delay opens the time picker
			int delayValue = (int) playValues.get(selectedIndex);
			if (delayValue == -1){
				timePicker = new DelayPickerDialogFragment();
				timePicker.setValueChangeListener(this);
				timePicker.show(activityHost.getFragmentManager(), "time picker");
				timePicker.pickerValue = PrefKeys.delayEndingLoopCode;
			} else {
				// Loop count is set to 1 whatever it was, since this dialog is only raised when it
				// was -1.
				editor.putInt(PrefKeys.backgroundDelayKey, (Integer) playValues.get(selectedIndex));
				editor.putString(PrefKeys.backgroundDelayNameKey, (String) playLabels.get(selectedIndex));
				mainScreen.pendingResume = false;
				editor.putInt(PrefKeys.voiceLoopKey, 1);
				editor.apply();
				mainScreen.refreshSettings();
			}
		} else if (resultCode==PrefKeys.repeatInductionCode){
			Log.d(TAG,"Awaken: Is Yes? "+isDialogButton);
			boolean isRepeatOn = repeatInductionSwitch.isChecked();
			repeatInductionSwitch.setChecked(isRepeatOn);
			editor.putBoolean(PrefKeys.repeatInductionKey, isRepeatOn);
			editor.apply();
			mainScreen.refreshSettings();
		} else if (resultCode==PrefKeys.previewCode){
			// Only flags the start; getView starts the player on the next redraw for the confirmed
			// row.
			mainScreen.refreshSettings();
			startPending = true;
			pendingIndex = pendingTrackIndex;
		} else if (resultCode==PrefKeys.awakenTimingCode){
			if (selectedIndex == 1){
				editor.putBoolean(PrefKeys.awakenAfterEndingKey, false);
			} else if (selectedIndex == 2){
				editor.putBoolean(PrefKeys.awakenAfterEndingKey, true);
			}
			editor.apply();
			mainScreen.refreshSettings();
		} else if (resultCode==PrefKeys.awakenSwitchCode){
			// The stored value is flipped rather than the switch state being used; an endless loop
			// falls back to 1, and the host list is refreshed too.
			boolean isAudioCurrentlyEnabled = settings.getBoolean(PrefKeys.awakenOnKey, true);
			Log.d(TAG,"Awaken: selected switch "+isAudioCurrentlyEnabled);
			editor.putBoolean(PrefKeys.awakenOnKey, !isAudioCurrentlyEnabled);
			// Check if Voice is Looping in one of End Settings, Switch to Loop Once
			int currentLoopSetting = settings.getInt(PrefKeys.voiceLoopKey, 1);
			if (currentLoopSetting == -1){
				mainScreen.pendingResume = false;
				editor.putInt(PrefKeys.voiceLoopKey, 1);
			}
			editor.apply();
			mainScreen.refreshSettings();
			activityHost.refreshList();
		} else if (resultCode==PrefKeys.awakenLoopCode){
            Log.d(TAG,"Awaken: Audio Loop ");
            editor.putBoolean(PrefKeys.awakenOnKey, !settings.getBoolean(PrefKeys.awakenOnKey, true));
            editor.putInt(PrefKeys.voiceLoopKey, 1);
            editor.apply();
			mainScreen.pendingResume = false;
			mainScreen.refreshSettings();
            activityHost.refreshList();
        }
		// Every branch except infiniteLoopCode ends by telling the listener false.
		if (toggleListener!=null){
			toggleListener.onSwitchChanged(false);
		}
		// isDialogButton comes from the dialog, which always passes true, so the list is refreshed.
		if (isDialogButton){
			adapter.notifyDataSetChanged();
		}
	}

	/*
        Stop the preview when a row's swipe layout closes
     */
	@Override
	public void onClosed(SwipeRevealLayout view) {
		// Closing any row's swipe layout while the preview plays flags a stop, which getView
		// applies on the redraw.
		Log.d(TAG, "CVB_LOG: On Closed");
		if (player!=null && player.isPlaying()){
			stopPending = true;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onOpened(SwipeRevealLayout view) {
		Log.d(TAG, "CVB_LOG: On Opened");
	}

	@Override
	public void onSlide(SwipeRevealLayout view, float slideOffset) {
	}

	/**
	 * On touch event.
	 * 
	 * @param ev the motion event
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !childrenEnabled;
	}

	/**
	 * Pick Custom Delay Time
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Stores the picked value together with the last (custom, -1) entry's delay and label. The
		// picker's pickerValue tag then decides whether the loop is also reset.
		int pickerValue = picker.getValue();
		SharedPreferences settings = activityHost.getActivity().getPreferences(0);
		final MainScreen mainScreen = ((HomeActivity) activityHost.getActivity()).listenFragment;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PrefKeys.backgroundDelayPickerKey, pickerValue);
		editor.putInt(PrefKeys.backgroundDelayKey, (Integer) playValues.get(playValues.size()-1)); // Custom delay
		editor.putString(PrefKeys.backgroundDelayNameKey, (String) playLabels.get(playValues.size()-1));
		editor.apply();
		// The tag is reset to 0 so a later picker change without a dialog takes the plain
		// refreshPlayback path.
		if (timePicker.pickerValue == PrefKeys.delayEndingCode){
			timePicker.pickerValue = 0;
			int currentLoopSetting = settings.getInt(PrefKeys.voiceLoopKey, 1);
			if (currentLoopSetting == -1){
				mainScreen.pendingResume = false;
				editor.putInt(PrefKeys.voiceLoopKey, 1);
				editor.apply();
			}
			mainScreen.refreshSettings();
		} else if (timePicker.pickerValue == PrefKeys.delayEndingLoopCode){
			timePicker.pickerValue = 0;
			mainScreen.pendingResume = false;
			editor.putInt(PrefKeys.voiceLoopKey, 1);
			editor.apply();
			mainScreen.refreshSettings();
		} else {
			mainScreen.refreshPlayback();
		}
		adapter.notifyDataSetChanged();
		if (toggleListener!=null){
			toggleListener.onSwitchChanged(false);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Both visibility callbacks go to handleVisibility, so hiding the view or its window stops
		// the preview.
		handleVisibility(visibility);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		handleVisibility(visibility);
	}

	/*
	   Row Item View Holder for Preview Setting
	 */
	private class ItemViewHolder {

		/**
		 * Holder used only by preview rows; other menus inflate a plain row layout with no tag.
		 */
		SwipeRevealLayout swipeLayout;
		View rowView;

	}

	/*
        Settings List Adapter for all settings lists
    */
	private class SettingsAdapter extends ArrayAdapter {

		Typeface typeface;

		public SettingsAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public int getCount() {
			// Row count follows the list of the current menu type. The awaken menu has a fixed 3
			// rows (the switch row, then the before and after choices), and any other type shows
			// none.
			if (menuType == SETTINGS_PREVIEW) {
				return trackNames.size();
			} else if (menuType == SETTINGS_PLAY_DELAY) {
				return playLabels.size();
			} else if (menuType == SETTINGS_PLAY_COUNT) {
				return repeatCounts.size();
			} else if (menuType == SETTINGS_CONTENT){
				return contentLabels.size();
			} else if (menuType == SETTINGS_AWAKEN){
				return 3;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused through convertView; only preview rows carry an ItemViewHolder tag.
			ItemViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activityHost.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (menuType == SETTINGS_PREVIEW){
					convertView = inflater.inflate(LayoutRes.itemLayout, null);
					holder = new ItemViewHolder();
					holder.swipeLayout = convertView.findViewById(IdRes.swipeLayout);
					holder.rowView = convertView.findViewById(IdRes.itemBackground);
					convertView.setTag(holder);
					holder.swipeLayout.setSwipeListener(CustomViewBehind.this);
				} else {
					convertView = inflater.inflate(LayoutRes.rowLayout, null);
					// The face is loaded once per adapter on first use; in the preview list it
					// stays null, so preview labels get no custom face.
					if (typeface==null) {
						typeface = Typeface.createFromAsset(activityHost.getActivity().getAssets(), "HelveticaNeueLTStd-Roman.otf");
					}
				}
			} else {
				if (menuType == SETTINGS_PREVIEW){
					holder = (ItemViewHolder) convertView.getTag();
				}
			}
			SharedPreferences settings = activityHost.getActivity().getPreferences(0);

			final TextView label = convertView.findViewById(IdRes.itemLabel);
			label.setTypeface(typeface);

			final ImageView icon = convertView.findViewById(IdRes.itemIcon);

			final ImageView playStateTab = convertView.findViewById(IdRes.playStateTag);
			final ProgressWheel wheel = convertView.findViewById(IdRes.progressWheel);

			if (menuType == SETTINGS_PREVIEW){

				// The position string key lets swipeHelper restore each row's swipe state and
				// matches the "0" key locked in setupMenu.
				swipeHelper.bind(holder.swipeLayout, ""+position);

				// The row's position is read back by onTrackClicked.
				holder.rowView.setTag(position);

				holder.rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onTrackClicked(view);
					}
				});

				String trackName = (String) trackNames.get(position);
				label.setText(trackName);

				String previewTrackName = activityHost.getActivity().getPreferences(0).getString(PrefKeys.backgroundMusicKey, AppStrings.pureEmbraceTitle);

				playStateTab.setVisibility(View.VISIBLE);

				// The none row has a fixed height and no play tab or wheel.
				if (trackName.equals(AppStrings.noneLabel)){
					LayoutParams params = label.getLayoutParams();
					params.height = getResources().getDimensionPixelSize(ColorIds.itemHeight);
					label.setLayoutParams(params);
					playStateTab.setVisibility(View.GONE);
					wheel.setVisibility(View.GONE);
				} else {
					// Only the pending preview row shows progress. Below full progress the wheel
					// jumps to the elapsed fraction (45000 ms gives 0.45) and then animates
					// towards 1; at full progress it is hidden.
					if (pendingIndex>0 && pendingIndex==position) {

						try {
							Log.d(TAG, "CVB_LOG: Child Index = " + position);
							wheel.setVisibility(View.VISIBLE);
							if (wheel.getProgress() < 1) {
								wheel.stopSpinning();
								wheel.setInstantProgress(elapsedMillis / 100000);
								wheel.setProgress(1);
								wheel.setSpinSpeed(0.01f);
							} else {
								wheel.stopSpinning();
								wheel.setVisibility(View.GONE);
								Log.d(TAG, "WHEEL1: Wheel Stopped");
							}

							// Starting a preview resets everything first (player, countdown, both
							// fades, fade flag, wheel, elapsed time), then loads the track, sets
							// it to loop and fades it in.
							if (startPending) {
								startPending = false;
								if (player!=null) {
									player.stop();
								}
								if (tickTimer!=null) {
									tickTimer.cancel();
								}
								if (fadeInTimer!=null) {
									fadeInTimer.cancel();
								}
								if (fadeOutTimer!=null) {
									fadeOutTimer.cancel();
								}
								volumeFading = false;
								wheel.setInstantProgress(0);
								wheel.setProgress(1);
								wheel.setSpinSpeed(0.01f);
								elapsedMillis = 0;
								tickTimer.start();
								Log.d(TAG, "CVB_LOG: Progress started = " + position);
								Log.d(TAG, "CVB_LOG: Starting Track = " + ActivityHelper.getAudioPath(trackName));
								player.load(App.getAppContext(), ActivityHelper.getAudioPath(trackName));
								player.prepare();
								player.setLooping(true);
								startBackgroundFadeIn();
								wheel.setCallback(new ProgressWheel.ProgressCallback() {
									@Override
									public void onProgressUpdate(float v) {

									}
								});
							}
							if (stopPending) {
								stopPending = false;
								player.stop();
								Log.d(TAG, "CVB_LOG: Player Stop = " + ActivityHelper.getAudioPath(trackName));
							}

							// Checked after the start or stop, so a player that is not playing
							// always leaves this row with the play icon and no countdown.
							if (!player.isPlaying()) {
								playStateTab.setImageResource(DrawableIds.playIcon);
								// The play/stop state is stored under the playStateTag key, apart
								// from the plain position tag set below.
								playStateTab.setTag(IdRes.playStateTag, "play");
								wheel.stopSpinning();
								wheel.setVisibility(View.GONE);
								tickTimer.cancel();
								player.stop();
								Log.d(TAG, "CVB_LOG: Is Stopped = " + position);
							} else {
								playStateTab.setImageResource(DrawableIds.stopIcon);
								playStateTab.setTag(IdRes.playStateTag, "stop");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						playStateTab.setImageResource(DrawableIds.playIcon);
						playStateTab.setTag(IdRes.playStateTag, "play");
						wheel.setVisibility(View.GONE);
					}

					playStateTab.setTag(position);

					playStateTab.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Log.d(TAG, "CVB_LOG: Click ");
							if (view.getTag(IdRes.playStateTag).equals("play")) {
								// If a session player is playing, the preview waits for the
								// confirmation dialog with the row held in pendingTrackIndex;
								// otherwise it is flagged to start at once.
								if (getServiceBinder().getPrimaryPlayer()!=null && getServiceBinder().getPrimaryPlayer().isPlaying() ||
										(getServiceBinder().getSecondaryPlayer()!=null && getServiceBinder().getSecondaryPlayer().isPlaying())){
									pendingTrackIndex = (int) view.getTag();
									ChoiceDialogFragment dialog = new ChoiceDialogFragment(CustomViewBehind.this, AppStrings.previewChangeMessage, PrefKeys.previewCode, false);
									dialog.show(activityHost.getFragmentManager(), "100");
									return;
								}
								pendingIndex = (int) view.getTag();
								startPending = true;
							} else if (view.getTag(IdRes.playStateTag).equals("stop")) {
								stopPending = true;
							}
							adapter.notifyDataSetChanged();
						}
					});

				}

				// Highlights the row whose name matches the stored background-music choice,
				// ignoring case.
				if (previewTrackName.equalsIgnoreCase(trackName)) {
					convertView.findViewById(IdRes.itemBackground).setBackgroundColor(Color.parseColor("#3384A4"));
					icon.setVisibility(View.VISIBLE);
					icon.setImageResource(DrawableIds.checkIcon);
				} else {
					convertView.findViewById(IdRes.itemBackground).setBackgroundColor(getResources().getColor(BoolIds.rowBackground));
					icon.setVisibility(View.INVISIBLE);
				}

			} else if (menuType == SETTINGS_PLAY_DELAY){
				label.setText((String) playLabels.get(position));

				Integer delayValue = (Integer) playValues.get(position);
				Integer delaySetting = activityHost.getActivity().getPreferences(0).getInt(PrefKeys.backgroundDelayKey, 0);

				// The formatted custom time appears only on the custom row, and only when the
				// stored delay is also the custom -1.
				if (delayValue.equals(delaySetting) && delaySetting.equals(-1)) {
					TextView countLabel = convertView.findViewById(IdRes.countLabel);
					countLabel.setVisibility(View.VISIBLE);
					int pickerValue = settings.getInt(PrefKeys.backgroundDelayPickerKey, 0);
					countLabel.setText(ActivityHelper.formatDelay(pickerValue));
				} else {
					TextView countLabel = convertView.findViewById(IdRes.countLabel);
					countLabel.setVisibility(View.GONE);
				}

				// Integer.equals compares values, so the stored delay picks out the matching row.
				if (delayValue.equals(delaySetting)) {
					convertView.setBackgroundColor(Color.parseColor("#15ffffff"));
					icon.setVisibility(View.VISIBLE);
				} else {
					convertView.setBackgroundColor(Color.TRANSPARENT);
					icon.setVisibility(View.INVISIBLE);
				}
			} else if (menuType == SETTINGS_CONTENT){
				String contentLabelText = (String) contentLabels.get(position);
				label.setText(contentLabelText);

				String selectedValue = activityHost.getActivity().getPreferences(0).getString(PrefKeys.inductionMusicKey, AppStrings.tensionReleaseTitle);
				if (selectedValue.equalsIgnoreCase(contentLabelText)) {
					convertView.setBackgroundColor(Color.parseColor("#25ffffff"));
					icon.setVisibility(View.VISIBLE);
				} else {
					convertView.setBackgroundColor(Color.TRANSPARENT);
					icon.setVisibility(View.INVISIBLE);
				}
			} else if (menuType == SETTINGS_PLAY_COUNT){
				// Labels come from the count value, with -1 shown as the loop label.
				Integer listLabel = (Integer) repeatCounts.get(position);
				if (listLabel==-1){
					label.setText(AppStrings.loopLabel);
				} else if (listLabel==1){
					label.setText(AppStrings.pickerValueOne);
				} else if (listLabel==2){
					label.setText(AppStrings.pickerValueTwo);
				} else if (listLabel==3){
					label.setText(AppStrings.pickerValueThree);
				}
				Integer loopCount = activityHost.getActivity().getPreferences(0).getInt(PrefKeys.voiceLoopKey, 1);
				if (listLabel.equals(loopCount)) {
					convertView.setBackgroundColor(Color.parseColor("#15ffffff"));
					icon.setVisibility(View.VISIBLE);
				} else {
					convertView.setBackgroundColor(Color.TRANSPARENT);
					icon.setVisibility(View.INVISIBLE);
				}
			} else if (menuType == SETTINGS_AWAKEN){
				// Awaken rows are built unclickable by default, so ListView's item listener
				// handles them; a clickable row view takes the touch itself and the listener does
				// not fire for it.
				boolean isAwakenAfter = activityHost.getActivity().getPreferences(0).getBoolean(PrefKeys.awakenAfterEndingKey, false);

				TextView details = convertView.findViewById(IdRes.awakenDetails);
				convertView.setClickable(false);

				label.setTextColor(Color.WHITE);
				label.setVisibility(View.VISIBLE);
				details.setVisibility(View.GONE);

				if (position == 0){

					convertView.setClickable(true);
					label.setText(AppStrings.awakenAtEndLabel);

					// Only the switch row's switch is kept, so toggleAudio sets the switch the user
					// sees.
					audioSwitch = convertView.findViewById(IdRes.audioSwitch);
					boolean isAwakenEnabled = settings.getBoolean(PrefKeys.awakenOnKey, true);
					audioSwitch.setChecked(isAwakenEnabled);
					audioSwitch.setTextOn(AppStrings.onLabel.toUpperCase());
					audioSwitch.setTextOff(AppStrings.offLabel.toUpperCase());
					audioSwitch.setVisibility(View.VISIBLE);
					audioSwitch.setSwitchTypeface(mediumTypeface);
					audioSwitch.setOnChangeAttemptListener(new MySwitch.ChangeAttemptListener() {
						@Override
						public void onChangeAttempt(boolean state) {
							toggleAudio(state);
						}
					});

					// Row 0 carries the details text, and the footer text follows the after-ending
					// flag.
					details.setText(AppStrings.awakenEnabledDescription+"\n\n\n"+AppStrings.delayEndingEnabledHeader);
					details.setVisibility(View.VISIBLE);

					TextView footerDetails = footerView.findViewById(IdRes.footerText);
					if (isAwakenAfter){
						footerDetails.setText(AppStrings.awakenAfterDelayDescription);
					} else{
						footerDetails.setText(AppStrings.awakenBeforeDelayDescription);
					}

				} else if (position==1){
					label.setText(AppStrings.awakenBeforeDelayLabel);
				} else if (position==2){
					label.setText(AppStrings.awakenAfterDelayLabel);
				}

				// Row 1 is checked when awaken is before the delay ending, row 2 when it is after.
				if (position == 1 && !isAwakenAfter) {
					convertView.setBackgroundColor(Color.parseColor("#15ffffff"));
					icon.setVisibility(View.VISIBLE);
				} else if (position == 2 && isAwakenAfter) {
					convertView.setBackgroundColor(Color.parseColor("#15ffffff"));
					icon.setVisibility(View.VISIBLE);
				} else {
					convertView.setBackgroundColor(Color.TRANSPARENT);
					icon.setVisibility(View.INVISIBLE);
				}

				// With awaken audio off, the timing rows become clickable (so item clicks stop),
				// lose their highlight and show the disabled icon.
				if (position == 1 || position == 2) {
                    if (!settings.getBoolean(PrefKeys.awakenOnKey, true)) {
						convertView.setClickable(true);
                        convertView.setBackgroundColor(Color.TRANSPARENT);
                        label.setTextColor(Color.parseColor("#4295a6"));
                        icon.setImageResource(DrawableIds.disabledIcon);
                    } else {
						icon.setImageResource(DrawableIds.checkIcon);
					}
				}

			}

			return convertView;
		}
	}

	/**
	 * OnTrackClicked.
	 *
	 * @param clickedView view that was clicked
	 */
	void onTrackClicked(View clickedView){
		// Buyers store the clicked track, release the secondary player, reload MainScreen's tracks
		// and restart playback if anything was playing. Non-buyers get the unlock screen.
		int trackIndex = (int) clickedView.getTag();
		Activity activity = activityHost.getActivity();
		SharedPreferences settings = activity.getPreferences(0);
		final SharedPreferences.Editor editor = settings.edit();
		final HomeActivity homeActivity = ((HomeActivity)activityHost.getActivity());
		boolean purchased = settings.getBoolean(PrefKeys.purchasedProKey, false);
		final MainScreen mainScreen = homeActivity.listenFragment;
		Log.d("CVB_LOG: ", ""+trackIndex);
		if (purchased) {
			ActivityHelper.logEvent(homeActivity,"settings_bg_music_changed");
			editor.putString(PrefKeys.backgroundMusicKey, (String) trackNames.get(trackIndex));
			editor.apply();
			boolean secondaryPlaying = false;
			if (getServiceBinder().getSecondaryPlayer()!=null){
				secondaryPlaying = getServiceBinder().getSecondaryPlayer().isPlaying();
				getServiceBinder().getSecondaryPlayer().release();
				getServiceBinder().setSecondaryPlayer(null);
			}
			mainScreen.stopTracks();
			mainScreen.loadTracks();
			boolean audioPlaying = false;
			try {
				// trackIndex - 1 indexes trackPaths; any exception here leaves audioPlaying false.
				String backgroundTrackPath = mainScreen.trackPaths[mainScreen.trackIndex - 1];
				boolean primaryPlaying = getServiceBinder().getPrimaryPlayer()!=null ? getServiceBinder().getPrimaryPlayer().isPlaying() : false;
				// Grouped as (path matches induction, session or awaken file AND primary playing)
				// OR tertiary playing, because && binds tighter than ||.
				if ((backgroundTrackPath.equalsIgnoreCase(settings.getString(PrefKeys.inductionValueKey, PrefKeys.inductionAAudioFile))
						|| backgroundTrackPath.equalsIgnoreCase(PrefKeys.hypnoticSessionAudioFile)
						|| backgroundTrackPath.equalsIgnoreCase(PrefKeys.awakenAudioFile)) && primaryPlaying
						|| getServiceBinder().getTertiaryPlayer()!=null && getServiceBinder().getTertiaryPlayer().isPlaying()){
					audioPlaying = true;
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			// Playback restarts when a current track path exists or any player was playing before
			// the reload.
			if (mainScreen.getCurrentTrack().getPath()!=null || audioPlaying || secondaryPlaying){
				mainScreen.restartPlayback();
			}
			adapter.notifyDataSetChanged();
		} else {
			ActivityHelper.logEvent(homeActivity,"settings_bg_music_opened_unlock_popup");
			showUnlockPopup(homeActivity);
		}
	}

	/**
	 * Draw fade.
	 * 
	 * @param content the content view
	 * @param canvas the canvas
	 * @param percentOpen the percent open
	 */
	public void drawFade(View content, Canvas canvas, float percentOpen) {
		if (!fadeEnabled)
			return;

		// Alpha grows as the menu closes; for example, fadeDegree 0.5 and percentOpen 0.2 give 0.5
		// * 255 * 0.8 = 102.
		final int alpha = (int) (fadeDegree * 255 * Math.abs(1-percentOpen));
		fadePaint.setColor(Color.argb(alpha, 0, 0, 0));
		int left = 0;
		int right = 0;
		switch (mode) {
		case 0:
			left = content.getLeft() - getBehindWidth();
			right = content.getLeft();
			break;
		case 1:
			left = content.getRight();
			right = content.getRight() + getBehindWidth();
			break;
		case 2:
			// Mode 2 darkens the left band here, and the right band through the shared drawRect
			// below.
			canvas.drawRect(content.getLeft() - getBehindWidth(), 0, content.getLeft(), getHeight(), fadePaint);

			left = content.getRight();
			right = content.getRight() + getBehindWidth();
			break;
		}
		canvas.drawRect(left, 0, right, getHeight(), fadePaint);
	}

	/**
	 * Draw selector.
	 * 
	 * @param content the content view
	 * @param canvas the canvas
	 * @param percentOpen the percent open
	 */
	public void drawSelector(View content, Canvas canvas, float percentOpen) {
		if (!selectorEnabled)
			return;

		// The bitmap is drawn only while the selected view still carries the marker tag set by
		// setSelectedView; mode 2 draws nothing.
		if (selectorBitmap != null && selectedView != null
				&& ((String) selectedView.getTag(IdRes.selectionTag)).equals("CustomViewBehindSelectedView")) {
			canvas.save();
			int left = 0;
			// The selector slides out by percentOpen of its width, and the clip keeps it inside
			// the band beside the content; restore removes the clip afterwards.
			int offset = (int) (selectorBitmap.getWidth() * percentOpen);
			switch (mode) {
			case 0:
				left = content.getLeft() - offset;
				canvas.clipRect(left, 0, content.getLeft(), getHeight());
				canvas.drawBitmap(selectorBitmap, left, getSelectorTop(), null);
				break;
			case 1:
				left = content.getRight() + offset;
				canvas.clipRect(content.getRight(), 0, left, getHeight());
				canvas.drawBitmap(selectorBitmap, left - selectorBitmap.getWidth(),
						getSelectorTop(), null);
				break;
			}
			canvas.restore();
		}
	}

	/**
	 * Draw shadow.
	 *
	 * @param canvas the canvas
	 */
	public void drawShadow(View content, Canvas canvas) {
		// Draws a strip shadowWidth wide against the content edge. In mode 2 the secondary shadow,
		// if set, goes on the right edge and the primary shadow on the left.
		if (shadowDrawable == null || shadowWidth <= 0)
			return;

		int left = 0;
		switch (mode) {
			case 0:
				left = content.getLeft() - shadowWidth;
				break;
			case 1:
				left = content.getRight();
				break;
			case 2:
				if (secondaryShadowDrawable != null) {
					left = content.getRight();
					secondaryShadowDrawable.setBounds(left, 0, left + shadowWidth, getHeight());
					secondaryShadowDrawable.draw(canvas);
				}
				left = content.getLeft() - shadowWidth;
				break;
		}
		shadowDrawable.setBounds(left, 0, left + shadowWidth, getHeight());
		shadowDrawable.draw(canvas);
	}

	/**
	 * Sets whether or not the children receive touch events
	 *
	 * @param b true to enable children, false to disable.
	 */
	public void setChildrenEnabled(boolean b) {
		childrenEnabled = b;
	}

	/**
	 * Canvas transformers are not supported; the call is ignored.
	 * 
	 * @param transformer the canvas transformer
	 */
	public void setCanvasTransformer(SlidingMenu.CanvasTransformer transformer) {
	}

	/**
	 * Sets the custom view above.
	 * 
	 * @param customViewAbove the new custom view above
	 */
	public void setCustomViewAbove(CustomViewAbove customViewAbove) {
		this.customViewAbove = customViewAbove;
	}

	/**
	 * Sets the behind content's fade degree
	 * 
	 * @param degree
	 *            a value from 0.0f to 1.0f
	 */
	public void setFadeDegree(float degree) {
		// Values outside 0..1 are rejected with an exception rather than clamped.
		if (degree > 1.0f || degree < 0.0f)
			throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
		this.fadeDegree = degree;
	}

	/**
	 * Sets whether or not the fade is drawn.
	 * @param enabled
	 */
	public void setFadeEnabled(boolean enabled) {
		this.fadeEnabled = enabled;
	}

	/**
	 * Sets the margin threshold.  This is the margin used to determine
	 * if touch events will open the menu.
	 * 
	 * @param i the new margin threshold
	 */
	public void setMarginThreshold(int i) {
		marginThreshold = i;
	}

	/**
	 * Sets the menu mode.
	 * @param mode 0, 1 or 2
	 */
	public void setMode(int mode) {
		// Single-side modes show the primary child and hide the secondary one; in mode 2,
		// scrollBehind decides visibility.
		if (mode == 0 || mode == 1) {
			if (content != null)
				content.setVisibility(View.VISIBLE);
			if (secondaryContent != null)
				secondaryContent.setVisibility(View.INVISIBLE);
		}
		this.mode = mode;
	}

	/**
	 * Sets how much the behind view is scrolled while the menu is sliding.
	 * 
	 * @param scrollScale the scroll scale
	 */
	public void setScrollScale(float scrollScale) {
		this.scrollScale = scrollScale;
	}

	/**
	 * Sets the secondary menu.
	 * @param v the View to use for the secondary menu.
	 */
	public void setSecondaryContent(View v) {
		// Replaces any previous secondary child so at most one is measured and laid out.
		if (secondaryContent!=null){
			removeView(secondaryContent);
		}
		secondaryContent = v;
		addView(v);
	}

	/**
	 * Sets the secondary shadow drawable.
	 * @param secondaryShadowDrawable the drawable to use as the secondary shadow
	 */
	public void setSecondaryShadowDrawable(Drawable secondaryShadowDrawable) {
		this.secondaryShadowDrawable = secondaryShadowDrawable;
		invalidate();
	}

	/**
	 * Sets the selected view.  This is the view that will have a selector drawn over it depending
	 * on how far the content view has been scrolled.
	 * 
	 * @param v the new selected view
	 */
	public void setSelectedView(View v) {
		// The old view's marker tag is cleared, and only a view attached to a parent is accepted;
		// otherwise there is no selection.
		if (selectedView != null) {
			selectedView.setTag(IdRes.selectionTag, null);
			selectedView = null;
		}
		if ((v != null) && (v.getParent() != null)) {
			selectedView = v;
			selectedView.setTag (IdRes.selectionTag, "CustomViewBehindSelectedView");
			invalidate();
		}
	}

	/**
	 * Sets the selector bitmap.
	 * 
	 * @param b the new selector bitmap
	 */
	public void setSelectorBitmap(Bitmap b) {
		selectorBitmap = b;
		// The new bitmap is used on the next drawSelector call.
		refreshDrawableState();
	}

	/**
	 * Enables or disables the selector
	 *
	 * @param b true to enable the selector, false to disable it.
	 */
	public void setSelectorEnabled (boolean b) {
		selectorEnabled = b;
	}

	/**
	 * Sets the shadow drawable.
	 * @param shadow the drawable to use as the shadow
	 */
	public void setShadowDrawable(Drawable shadow) {
		shadowDrawable = shadow;
		invalidate();
	}

	/**
	 * Sets the shadow width.
	 * 
	 * @param width the new shadow width
	 */
	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	/**
	 * Set the amount the content view should be inset by.
	 * @param i
	 */
	public void setWidthOffset(int i) {
		// Layout is requested because onMeasure and onLayout both subtract this offset.
		widthOffset = i;
		requestLayout();
	}

}
