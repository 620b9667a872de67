/*
 * Builds the settings screen: a list of eight fixed rows drawn from the activity's private
 * SharedPreferences, a footer with a restore button and a like button, and a sliding sub-menu for
 * rows that open detail pages. The inner adapter draws each row from the stored values and sends
 * every switch attempt to onSwitchChangeAttempt, which writes the preference, asks for
 * confirmation, shows a headphones alert, or opens the purchase screen and puts the switch back.
 * Sub-menu rows load content into the sliding menu and store a pending title. After 300 ms the
 * header shows that title with a back icon, and the header button's Integer tag decides whether it
 * closes the fragment or returns to the list. Purchase and dialog results come back through
 * onPurchased and onPositiveClick, which update preferences and the listen screen, then redraw the
 * list. onCreateView must run first, because it sets the views, preferences and adapter that the
 * handlers use.
 */
package com.elneria.lawofattraction;

import CustomComponents.MySwitch;
import CustomComponents.SlidingMenu;

import app.iap.AppStrings;
import app.iap.BoolIds;
import app.iap.ColorIds;
import app.iap.DrawableIds;
import app.iap.IdRes;
import app.iap.LayoutRes;
import app.iap.PrefKeys;

import helper.ActivityHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Objects;

/**
 * Implements ChoiceListener so that the confirmation dialog opened from the instructions switch
 * reports its answer back through onPositiveClick and onNegativeClick.
 */
public class SettingsFragment extends Fragment implements ChoiceDialogFragment.ChoiceListener {
    private ListView listView;
    private SettingsAdapter adapter;
    private SlidingMenu slidingMenu;
    /**
     * Read side of the activity's private preferences. Writes go through prefsEditor, and
     * getBoolean here sees a value only after that editor's apply().
     */
    private SharedPreferences prefs;
    /**
     * Replaced with a fresh edit() in onCreateView, reloadData and onRestoreClick. Callers always
     * use whichever editor is current.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set to true only when the booster switch opens the purchase screen, and to false when the
     * instructions switch does. onPurchased reads it to decide whether to enable the booster, then
     * clears it.
     */
    public boolean purchasePending;
    TextView titleView;
    /**
     * Written by each sub-menu click handler just before refreshMenuDelayed. It is read 300 ms
     * later by restoreMenuTitle, so the last click before that delay wins.
     */
    String pendingTitle;
    /**
     * The Integer tag on this button is the screen state that onCloseClick reads: 1 while the list
     * is shown, 2 after restoreMenuTitle opens a sub-menu.
     */
    ImageButton toggleButton;

    /**
     * If the pro purchase flag is already stored, this only shows a toast. Otherwise it stores the
     * "showRestoreToast" flag through a new editor and asks the activity to show its rating popup.
     */
    private void onRestoreClick(HomeActivity mainActivity, View view) {
        ActivityHelper.logEvent(mainActivity, "settings_restore_btn_click");
        if (prefs.getBoolean(PrefKeys.purchasedProKey, false)) {
            Toast.makeText(getActivity(), AppStrings.advancedAvailableMessage, Toast.LENGTH_SHORT).show();
        } else {
            prefsEditor = getActivity().getPreferences(Activity.MODE_PRIVATE).edit();
            prefsEditor.putBoolean("showRestoreToast", true);
            prefsEditor.apply();
            ((HomeActivity) getActivity()).showRatingPopup();
        }
    }

    /**
     * Static because it needs nothing from the fragment: it logs the event and hands off to the
     * activity.
     */
    private static void onFacebookLikeClick(HomeActivity mainActivity, View view) {
        ActivityHelper.logEvent(mainActivity, "settings_fb_like_click");
        mainActivity.openFacebookPage();
    }

    /**
     * Called by the sliding menu's content-click listener. When is_closed is true, it puts the
     * header back in list state (close icon, tag 1) and toggles the menu. In every case it then
     * refreshes the four value texts.
     */
    private void onMenuContentClick(boolean is_closed) {
        if (is_closed) {
            // Back to the settings page, so the header shows it too.
            titleView.setText(AppStrings.settingsTitle);
            toggleButton.setImageResource(DrawableIds.closeIcon);
            toggleButton.setTag(1);
            slidingMenu.toggle();
        }
        // Each update searches the whole ListView for its tagged TextView, so only rows that
        // currently have a view are refreshed. Rows without one get their text from getView later.
        adapter.updateBackgroundText(listView);
        adapter.updateDelayEndingText(listView);
        adapter.updatePlayCountText(listView);
        adapter.updateAwakenText(listView);
    }

    /**
     * The header button doubles as close and back. Tag 1 dismisses the fragment through the
     * activity. Any other tag returns to the list in the same way as onMenuContentClick.
     * Exceptions here, such as a failed cast, are only printed.
     */
    private void onCloseClick(HomeActivity mainActivity, View view) {
        try {
            Integer tag = (Integer) view.getTag();
            // Tag 1: the settings page itself is shown; otherwise a sub-menu is open
            if (tag == 1) {
                ActivityHelper.logEvent(mainActivity, "settings_close_btn_click");
                mainActivity.settingsFragment.dismiss();
            } else {
                titleView.setText(AppStrings.settingsTitle);
                toggleButton.setImageResource(DrawableIds.closeIcon);
                toggleButton.setTag(1);
                slidingMenu.toggle();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Puts the switch back to the stored value, with defValue used when the key was never written.
     */
    private void restoreSwitch(MySwitch myswitch, String prefKey, boolean defValue) {
        myswitch.setChecked(prefs.getBoolean(prefKey, defValue));
    }

    /**
     * Fails fast with a NullPointerException if the fragment is no longer attached, instead of
     * calling into a null activity.
     */
    private void openPurchaseScreen() {
        HomeActivity activity = (HomeActivity) getActivity();
        Objects.requireNonNull(activity);
        activity.openUnlockScreen();
    }

    /**
     * The preference is read when the runnable runs, 400 ms after posting, not at call time. A
     * write made during that delay is therefore what the switch ends up showing. The no-argument
     * Handler posts to the calling thread's looper, which is the UI thread for these click paths.
     */
    private void restoreSwitchDelayed(final MySwitch myswitch, final String key, final boolean value) {
        new Handler().postDelayed(() -> restoreSwitch(myswitch, key, value), 400);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Throws NullPointerException when getActivity() returns null.
     */
    public ServicePlayer getServicePlayer() {
        return ((HomeActivity) Objects.requireNonNull(getActivity())).getServicePlayer();
    }

    /**
     * Re-reads the preferences and installs a brand-new adapter, so every row is rebuilt from
     * stored values. Any exception, including a NullPointerException when the fragment is
     * detached, is printed and the old adapter stays in place.
     */
    public void reloadData() {
        Log.d("CVB_LOG:", "ReloadData()");
        try {
            prefs = getActivity().getPreferences(Activity.MODE_PRIVATE);
            prefsEditor = getActivity().getPreferences(Activity.MODE_PRIVATE).edit();
            adapter = new SettingsAdapter();
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the ListView to call getView again for the visible rows. The sliding menu's closed
     * listener uses this so values changed in a sub-menu appear on the list.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Called after a purchase completes. Only a booster purchase (purchasePending true) leads to
     * extra work: the booster is enabled when headphones are connected or AppStrings.zeroCount is
     * 1, and otherwise a headphones-required alert is shown.
     */
    public void onPurchased() {
        AudioManager audio_manager = null;
        if (purchasePending) {
            if (getActivity() != null)
                audio_manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // Returning here skips both the purchasePending reset and reloadData below, so a
            // detached fragment leaves the flag set.
            if (audio_manager == null) return;
            // Same headphone condition as the booster switch in onSwitchChangeAttempt. Here,
            // though, playback is resumed only when the primary player is playing.
            if (ActivityHelper.isHeadphonesConnected(audio_manager) || AppStrings.zeroCount == 1) {
                prefsEditor.putBoolean(PrefKeys.hypnoticEnabledKey, true);
                prefsEditor.apply();
                HomeActivity mainActivity = (HomeActivity) getActivity();
                MainScreen trackedFrg = mainActivity.listenFragment;
                trackedFrg.loadBooster();
                if (trackedFrg.isBoosterReady() && trackedFrg.isSessionActive()) {
                    ServicePlayer player = getServicePlayer();
                    if (player.getPrimaryPlayer().isPlaying()) {
                        trackedFrg.startBooster();
                    }
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(AppStrings.headphonesRequiredTitle);
                builder.setMessage(AppStrings.headphonesRequiredMessage);
                builder.setPositiveButton(AppStrings.okLabel, null);
                builder.show();
            }
        }
        // Reached on every path except the early return, so a non-booster purchase just clears the
        // flag and reloads the list. Reloading lets rows that opened the purchase screen show
        // their new state.
        purchasePending = false;
        Log.d("CVB_LOG:", "userPurchased()");
        reloadData();
    }

    @Override
    public void onPositiveClick(boolean isDialogButton, int code) {
        HomeActivity mainActivity = (HomeActivity) getActivity();
        Objects.requireNonNull(mainActivity);
        MainScreen trackedFrg = mainActivity.listenFragment;
        if (code == PrefKeys.instructionsCode) {
            prefsEditor.putBoolean(PrefKeys.instructionsOnKey, !prefs.getBoolean(PrefKeys.instructionsOnKey, true));
        } else if (code == PrefKeys.awakenCode) {
            prefsEditor.putBoolean(PrefKeys.awakenOnKey, !prefs.getBoolean(PrefKeys.awakenOnKey, true));
            // Turning the awaken option either way also resets the voice loop count to 1, which
            // updatePlayCountText then shows with the pickerValueOne label.
            prefsEditor.putInt(PrefKeys.voiceLoopKey, 1);
            trackedFrg.awakenHandled = false;
        }
        prefsEditor.apply();
        // The listen screen is told about the change only after apply(), so it reads the new
        // value. The list is then redrawn so the switch matches storage.
        trackedFrg.applyPreferences();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNegativeClick(boolean isDialogButton, int id) {
    }

    /**
     * Builds the whole screen. Preferences and the editor are set before the adapter is created,
     * because getView reads them at once. The sliding menu is attached last and wraps the menu
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(LayoutRes.settingsLayout, viewgroup, false);
        titleView = view.findViewById(IdRes.idSettingsTitle);
        titleView.setText(AppStrings.settingsTitle);
        listView = view.findViewById(IdRes.settingsList);
        final HomeActivity mainActivity = (HomeActivity) getActivity();
        View header = new View(getActivity());
        Objects.requireNonNull(getActivity());
        // The header view is zero pixels high (0 dp), so it takes no visible space in the list.
        AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) AppStrings.dpToPixels(getActivity(), 0F));
        header.setLayoutParams(layoutparams);
        listView.addHeaderView(header);
        View footer = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.settingsFooter, null, false);
        // Padding of 20 dp above and 70 dp below the footer content, converted to pixels for this
        // screen.
        footer.setPadding(0, (int) AppStrings.dpToPixels(getActivity(), 20), 0, (int) AppStrings.dpToPixels(getActivity(), 70));
        Button button = footer.findViewById(IdRes.restoreButton);
        button.setBackgroundResource(DrawableIds.restoreButtonBackground);
        button.setTextColor(getResources().getColor(BoolIds.accentColor));
        button.setText(AppStrings.restorePurchaseLabel);
        if (mainActivity != null)
            button.setTypeface(mainActivity.typefaceLight);
        button.setOnClickListener(view2 -> onRestoreClick(mainActivity, view2));
        ImageButton imagebutton = footer.findViewById(IdRes.facebookLikeButton);
        imagebutton.setOnClickListener(view2 -> onFacebookLikeClick(mainActivity, view2));
        listView.addFooterView(footer);
        prefs = getActivity().getPreferences(Activity.MODE_PRIVATE);
        prefsEditor = getActivity().getPreferences(Activity.MODE_PRIVATE).edit();
        // Hide the like button when the Facebook app is not installed
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent. Only
            // that exception is caught, and it hides the button.
            getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
        } catch (PackageManager.NameNotFoundException e) {
            imagebutton.setVisibility(View.GONE);
        }
        adapter = new SettingsAdapter();
        listView.setAdapter(adapter);
        FrameLayout framelayout = view.findViewById(IdRes.menuContainer);
        // Configured with fixed mode, touch and fade values, then attached over the menu
        // container. The initial setMenu call passes -1 as its second argument, while sub-menu
        // clicks pass their own numbers.
        slidingMenu = new SlidingMenu(getActivity());
        slidingMenu.setMode(1);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setBehindOffsetRes(ColorIds.behindOffset);
        slidingMenu.shadowDrawable = DrawableIds.menuShadow;
        slidingMenu.setFadeDegree(0.35F);
        slidingMenu.attachTo(this, 1, framelayout, false);
        slidingMenu.setMenu(LayoutRes.settingsMenu, -1, this);
        // After the menu closes, the rows are redrawn so any value changed inside it shows on the
        // list.
        slidingMenu.setOnClosedListener(this::refreshList);
        slidingMenu.setOnContentClickListener(is_closed -> onMenuContentClick(is_closed));
        toggleButton = view.findViewById(IdRes.headerButton);
        // Starts in list state, so the first press of this button closes the fragment.
        toggleButton.setTag(1);
        toggleButton.setOnClickListener(view2 -> onCloseClick(mainActivity, view2));
        return view;
    }

    /**
     * Fixed eight-row adapter. Each row's content, visibility and click handling depend only on
     * its position, and it reads and writes the enclosing fragment's preferences and editor.
     */
    private class SettingsAdapter extends BaseAdapter {
        /**
         * With showShopKey stored as true, it opens AppStrings.boosterRedirectUrl in a view
         * intent. A failure to start it, for example when no app can handle it, is only printed.
         * Otherwise it simulates a tap on the activity's instructions tab.
         */
        private void onReadMoreClick(HomeActivity activty, View view) {
            if (prefs.getBoolean(PrefKeys.showShopKey, false)) {
                Intent redirect_intent = new Intent(Intent.ACTION_VIEW);
                redirect_intent.setData(Uri.parse(AppStrings.boosterRedirectUrl));
                ActivityHelper.logEvent(activty, "settings_shop_read_more_click");
                try {
                    // startActivity here is the fragment's own method, reached through the inner
                    // class.
                    startActivity(redirect_intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                // Casts getActivity() directly, so a detached fragment throws here.
                ActivityHelper.logEvent(activty, "settings_instructions_read_more_click");
                ((HomeActivity) getActivity()).instructionsTab.performClick();
            }
        }

        /**
         * Each of the five menu handlers follows the same pattern: load the sliding menu with its
         * own number, set pendingTitle to the row's label, and schedule restoreMenuTitle. Only the
         * number, title and logged event differ.
         */
        private void onAwakenMenuClick(HomeActivity activty, View view) {
            ActivityHelper.logEvent(activty, "settings_awaken_menu_click");
            slidingMenu.setMenu(LayoutRes.settingsMenu, 14, SettingsFragment.this);
            pendingTitle = AppStrings.awakenAtEndLabel;
            refreshMenuDelayed();
        }

        private void onInstructionsMenuClick(HomeActivity activty, View view) {
            ActivityHelper.logEvent(activty, "settings_instructions_menu_click");
            slidingMenu.setMenu(LayoutRes.settingsMenu, 12, SettingsFragment.this);
            pendingTitle = AppStrings.inductionTitle;
            refreshMenuDelayed();
        }

        private void onBgMusicMenuClick(HomeActivity activty, View view) {
            ActivityHelper.logEvent(activty, "settings_bg_music_menu_click");
            slidingMenu.setMenu(LayoutRes.settingsMenu, 10, SettingsFragment.this);
            pendingTitle = AppStrings.backgroundTitle;
            refreshMenuDelayed();
        }

        private void onDelayEndingMenuClick(HomeActivity activty, View view) {
            ActivityHelper.logEvent(activty, "settings_delay_ending_menu_click");
            slidingMenu.setMenu(LayoutRes.settingsMenu, 11, SettingsFragment.this);
            pendingTitle = AppStrings.delayEndingLabel;
            refreshMenuDelayed();
        }

        private void onPlayCountMenuClick(HomeActivity activty, View view) {
            ActivityHelper.logEvent(activty, "settings_play_count_menu_click");
            slidingMenu.setMenu(LayoutRes.settingsMenu, 13, SettingsFragment.this);
            pendingTitle = AppStrings.playCountLabel;
            refreshMenuDelayed();
        }

        /**
         * Receives a switch flip before it is stored. Position 0 is audio instructions, 3 the
         * booster and 7 the share strip. Any other position does nothing, although its hidden
         * switch still carries this listener. Without the pro purchase, positions 0 and 3 never
         * write: they put the switch back and open the purchase screen.
         */
        private void onSwitchChangeAttempt(int position, HomeActivity activty, MySwitch switch_tooogle, boolean checked) {
            Log.d("CVB_LOG:", "ChangeAttempted");
            AppStrings.logWarning(" checked change " + checked);
            HomeActivity mainActivity = (HomeActivity) getActivity();
            if (mainActivity == null) return;
            MainScreen trackedFrg = mainActivity.listenFragment;
            boolean is_purchased = prefs.getBoolean(PrefKeys.purchasedProKey, false);
            if (position == 0) {
                if (!is_purchased) {
                    ActivityHelper.logEvent(activty, "settings_inst_opened_unlock_popup");
                    // Puts the switch back to the stored value, defaulting to true, because the
                    // change is refused until purchase.
                    restoreSwitchDelayed(switch_tooogle, PrefKeys.instructionsOnKey, true);
                    purchasePending = false;
                    openPurchaseScreen();
                } else {
                    // With no active session, the change is stored and applied at once. During a
                    // session, a confirmation dialog is used instead, and onPositiveClick performs
                    // the write.
                    if (!trackedFrg.isSessionActive()) {
                        prefsEditor.putBoolean(PrefKeys.instructionsOnKey, checked);
                        prefsEditor.apply();
                        trackedFrg.applyPreferences();
                    } else if (getFragmentManager() != null && getFragmentManager().findFragmentByTag("100") == null) {
                        // Ask for confirmation before changing instructions during an active session
                        new ChoiceDialogFragment(SettingsFragment.this, AppStrings.audioInstructionsChangeMessage, PrefKeys.instructionsCode, false).show(getFragmentManager(), "100");
                        // While the dialog is open, the switch shows the stored value again. When
                        // the dialog tag "100" is already present, no second dialog is opened and
                        // nothing is written.
                        restoreSwitchDelayed(switch_tooogle, PrefKeys.instructionsOnKey, true);
                    }
                }
            } else if (position == 3) {
                if (!is_purchased) {
                    ActivityHelper.logEvent(activty, "settings_booster_opened_unlock_popup");
                    restoreSwitchDelayed(switch_tooogle, PrefKeys.hypnoticEnabledKey, false);
                    // Marks this as a booster purchase so onPurchased later turns the booster on.
                    purchasePending = true;
                    openPurchaseScreen();
                } else {
                    AudioManager audio_manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    Log.d("CVB_LOG:", "Headphone:" + ActivityHelper.isHeadphonesConnected(audio_manager));
                    // Only turning the switch on needs headphones, unless AppStrings.zeroCount is
                    // 1. Example: checked false skips the alert and falls to the else branch,
                    // which stores false and stops the tertiary player.
                    if (!ActivityHelper.isHeadphonesConnected(audio_manager) && checked && AppStrings.zeroCount != 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(AppStrings.headphonesRequiredTitle);
                        builder.setMessage(AppStrings.headphonesRequiredMessage);
                        builder.setPositiveButton(AppStrings.okLabel, null);
                        builder.show();
                        restoreSwitchDelayed(switch_tooogle, PrefKeys.hypnoticEnabledKey, false);
                    } else {
                        prefsEditor.putBoolean(PrefKeys.hypnoticEnabledKey, checked);
                        prefsEditor.apply();
                        trackedFrg.onBoosterToggled();
                        // Turning off stops the tertiary player if one exists. Turning on loads
                        // the booster and starts it only when it is ready, a session is active,
                        // and either the primary or the secondary player is playing.
                        if (!checked) {
                            if (getServicePlayer().getTertiaryPlayer() != null)
                                getServicePlayer().getTertiaryPlayer().stop();
                        } else {
                            trackedFrg.loadBooster();
                            if (trackedFrg.isBoosterReady() && trackedFrg.isSessionActive()) {
                                ServicePlayer player = getServicePlayer();
                                if (player.getPrimaryPlayer().isPlaying() || player.getSecondaryPlayer().isPlaying())
                                    trackedFrg.startBooster();
                            }
                        }
                    }
                }
            } else if (position == 7) {
                // The share strip switch needs no purchase and is stored directly.
                prefsEditor.putBoolean(PrefKeys.shareStripEnabledKey, checked);
                prefsEditor.apply();
            }
            prefsEditor.apply();
        }

        /**
         * Runs 300 ms after a sub-menu click: it shows the pending title and sets the back icon
         * and tag 2, so the next header press returns to the list. It then toggles the sliding
         * menu open.
         */
        private void restoreMenuTitle() {
            titleView.setText(pendingTitle);
            toggleButton.setImageResource(DrawableIds.backIcon);
            toggleButton.setTag(2);
            slidingMenu.toggle();
        }

        @Override
        public int getCount() {
            // The row count is fixed. The header and footer are added to the ListView separately
            // and do not count here, so getView receives positions 0 to 7.
            return 8;
        }

        @Override
        public Object getItem(int i) {
            // Rows are built from their position alone, so there is no item object and every id is
            // 0.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0L;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewgroup) {
            if (convertView == null) {
                Context context = getActivity();
                Objects.requireNonNull(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(LayoutRes.settingsRow, null);
            }
                // Undoes the GONE state and 1-pixel height that positions 1 and 7 may have left on
                // a recycled view.
                convertView.setVisibility(View.VISIBLE);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            RelativeLayout clickable_lay = convertView.findViewById(IdRes.rowClickArea);
            // Cleared so a recycled row does not keep the sub-menu click of the row it last
            // showed. Positions 1, 2, 4, 5 and 6 set their own listener below.
            clickable_lay.setOnClickListener(null);
            final TextView title = convertView.findViewById(IdRes.rowTitle);
            final HomeActivity activity = (HomeActivity) getActivity();
            title.setTypeface(activity.typefaceMedium);
            final TextView description = convertView.findViewById(IdRes.rowDescription);
            description.setVisibility(View.GONE);
            description.setTypeface(activity.typefaceRoman);
            TextView read_more = convertView.findViewById(IdRes.rowReadMore);
            // Adds the underline bit to the existing paint flags instead of replacing them.
            int flag = read_more.getPaintFlags();
            flag |= Paint.UNDERLINE_TEXT_FLAG;
            read_more.setPaintFlags(flag);
            read_more.setVisibility(View.GONE);
            read_more.setOnClickListener(null);
            // Any "&nbsp;" in the label becomes a plain space.
            read_more.setText(AppStrings.learnMoreLabel.replace("&nbsp;", " "));
            TextView valueText = convertView.findViewById(IdRes.rowValue);
            valueText.setVisibility(View.INVISIBLE);
            valueText.setTypeface(activity.typefaceMedium);
            ImageView arrowIcon = convertView.findViewById(IdRes.rowArrow);
            arrowIcon.setVisibility(View.INVISIBLE);
            final MySwitch switch_toggle = convertView.findViewById(IdRes.rowSwitch);
            switch_toggle.setSwitchTypeface(activity.typefaceMedium);
            switch_toggle.setVisibility(View.VISIBLE);
            switch_toggle.setTextOn(AppStrings.onLabel.toUpperCase());
            switch_toggle.setTextOff(AppStrings.offLabel.toUpperCase());
            // The blocks are independent ifs, and exactly one matches a position from 0 to 7.
            // Switch rows (0, 3, 7) keep the visible switch, while menu rows hide it and show a
            // value text and an arrow.
            if (position == 0) {
                title.setText(AppStrings.audioInstructionsLabel);
                switch_toggle.setChecked(prefs.getBoolean(PrefKeys.instructionsOnKey, true));
            }
            if (position == 3) {
                title.setText(AppStrings.hypnoticBoosterTitle);
                switch_toggle.setChecked(prefs.getBoolean(PrefKeys.hypnoticEnabledKey, true));
                description.setVisibility(View.VISIBLE);
                description.setText(AppStrings.hypnoticBoosterDescription);
                read_more.setVisibility(View.VISIBLE);
                read_more.setOnClickListener(view -> onReadMoreClick(activity, view));
            }
            if (position == 4) {
                title.setText(AppStrings.awakenAtEndLabel);
                switch_toggle.setVisibility(View.INVISIBLE);
                valueText.setVisibility(View.VISIBLE);
                valueText.setTag("TAG_TEXT_AWAKEN");
                updateAwakenText(convertView);
                arrowIcon.setVisibility(View.VISIBLE);
                boolean is_awaken_on = prefs.getBoolean(PrefKeys.awakenOnKey, true);
                if (is_awaken_on)
                    valueText.setText(AppStrings.onLabel.toUpperCase());
                else
                    valueText.setText(AppStrings.offLabel.toUpperCase());
                clickable_lay.setOnClickListener(view -> onAwakenMenuClick(activity, view));
            }
            if (position == 1) {
                title.setText(AppStrings.inductionTitle);
                switch_toggle.setVisibility(View.INVISIBLE);
                valueText.setVisibility(View.VISIBLE);
                valueText.setText(getActivity().getPreferences(Activity.MODE_PRIVATE).getString(PrefKeys.inductionMusicKey, AppStrings.tensionReleaseTitle));
                valueText.setText(valueText.getText().toString().toUpperCase());
                arrowIcon.setVisibility(View.VISIBLE);
                clickable_lay.setOnClickListener(view -> onInstructionsMenuClick(activity, view));
                // Collapse the row when it does not apply
                if (AppStrings.unsetCount == 0) {
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                    convertView.setVisibility(View.GONE);
                }
            }
            if (position == 2) {
                title.setText(AppStrings.backgroundTitle);
                switch_toggle.setVisibility(View.INVISIBLE);
                valueText.setTag("TAG_TEXT_BACKGROUND");
                updateBackgroundText(convertView);
                arrowIcon.setVisibility(View.VISIBLE);
                clickable_lay.setOnClickListener(view -> onBgMusicMenuClick(activity, view));
            }
            if (position == 5) {
                title.setText(AppStrings.delayEndingLabel);
                switch_toggle.setVisibility(View.INVISIBLE);
                valueText.setTag("TAG_TEXT_DELAY_ENDING");
                updateDelayEndingText(convertView);
                arrowIcon.setVisibility(View.VISIBLE);
                clickable_lay.setOnClickListener(view -> onDelayEndingMenuClick(activity, view));
            }
            if (position == 6) {
                title.setText(AppStrings.playCountLabel);
                switch_toggle.setVisibility(View.INVISIBLE);
                valueText.setTag("TAG_TEXT_PLAY_COUNT");
                updatePlayCountText(convertView);
                arrowIcon.setVisibility(View.VISIBLE);
                clickable_lay.setOnClickListener(view -> onPlayCountMenuClick(activity, view));
            }
            if (position == 7) {
                Log.d("CVB_LOG:", "Position 7");
                title.setText(AppStrings.sharingPromptTitle);
                switch_toggle.setChecked(prefs.getBoolean(PrefKeys.shareStripEnabledKey, true));
                description.setVisibility(View.VISIBLE);
                description.setText(AppStrings.sharingPromptMessage);
                // The share row is hidden unless toShowShareSwitchKey has been stored as true. It
                // is shrunk to 1 pixel as well as set to GONE so it takes no space in the list.
                if (!prefs.getBoolean(PrefKeys.toShowShareSwitchKey, false)) {
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                    convertView.setVisibility(View.GONE);
                }
            }
            // Any old checked-change listener is dropped, and the change-attempt listener is
            // replaced so it captures this row's position and switch. A recycled view therefore
            // never reports the position it used to show.
            switch_toggle.setOnCheckedChangeListener(null);
            switch_toggle.setOnChangeAttemptListener(is_checked -> onSwitchChangeAttempt(position, activity, switch_toggle, is_checked));
            return convertView;
        }

        /**
         * Delays the header and menu toggle by 300 ms after setMenu has been called. The title
         * used is whatever pendingTitle holds when the runnable runs.
         */
        public void refreshMenuDelayed() {
            new Handler().postDelayed(this::restoreMenuTitle, 300);
        }

        /**
         * Each update method finds its TextView by tag under the given root, which can be one row
         * or the whole list. It does nothing when no view with that tag exists.
         */
        public void updateAwakenText(View view) {
            TextView valueText = view.findViewWithTag("TAG_TEXT_AWAKEN");
            if (valueText != null) {
                boolean is_awaken_on = prefs.getBoolean(PrefKeys.awakenOnKey, true);
                if (is_awaken_on) {
                    valueText.setText(AppStrings.onLabel.toUpperCase());
                } else {
                    valueText.setText(AppStrings.offLabel.toUpperCase());
                }
                valueText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the stored background music name in upper case, falling back to
         * AppStrings.pureEmbraceTitle when nothing is stored.
         */
        public void updateBackgroundText(View view) {
            TextView valueText = view.findViewWithTag("TAG_TEXT_BACKGROUND");
            if (valueText != null) {
                valueText.setVisibility(View.VISIBLE);
                valueText.setText(getActivity().getPreferences(Activity.MODE_PRIVATE).getString(PrefKeys.backgroundMusicKey, AppStrings.pureEmbraceTitle));
                valueText.setText(valueText.getText().toString().toUpperCase());
            }
        }

        /**
         * Shows the stored delay name in upper case, defaulting to AppStrings.noneLabel.
         */
        public void updateDelayEndingText(View view) {
            TextView valueText = view.findViewWithTag("TAG_TEXT_DELAY_ENDING");
            if (valueText != null) {
                valueText.setVisibility(View.VISIBLE);
                String name = getActivity().getPreferences(Activity.MODE_PRIVATE).getString(PrefKeys.backgroundDelayNameKey, AppStrings.noneLabel);
                // When the stored name equals AppStrings.hoursEllipsisLabel, the minutes stored
                // under the picker key are shown instead, through ActivityHelper.formatMinutes,
                // with 0 when unset.
                if (name.equals(AppStrings.hoursEllipsisLabel)) {
                    int minutes = prefs.getInt(PrefKeys.backgroundDelayPickerKey, 0);
                    valueText.setText(ActivityHelper.formatMinutes(minutes));
                } else {
                    valueText.setText(getActivity().getPreferences(Activity.MODE_PRIVATE).getString(PrefKeys.backgroundDelayNameKey, AppStrings.noneLabel));
                }
                valueText.setText(valueText.getText().toString().toUpperCase());
            }
        }

        /**
         * Maps the stored voice loop count, defaulting to 1, to a label. -1 shows the loop label
         * and 1 to 3 show their picker labels. Any other value is shown as its number, so 5 shows
         * "5".
         */
        public void updatePlayCountText(View view) {
            TextView valueText = view.findViewWithTag("TAG_TEXT_PLAY_COUNT");
            if (valueText != null) {
                valueText.setVisibility(View.VISIBLE);
                int count = getActivity().getPreferences(Activity.MODE_PRIVATE).getInt(PrefKeys.voiceLoopKey, 1);
                if (count == -1)
                    valueText.setText(AppStrings.loopLabel.toUpperCase());
                else if (count == 1)
                    valueText.setText(AppStrings.pickerValueOne.toUpperCase());
                else if (count == 2)
                    valueText.setText(AppStrings.pickerValueTwo.toUpperCase());
                else if (count == 3)
                    valueText.setText(AppStrings.pickerValueThree.toUpperCase());
                else
                    valueText.setText(String.valueOf(count));
            }
        }
    }
}
