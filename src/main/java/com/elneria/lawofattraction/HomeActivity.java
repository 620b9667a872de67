/*
 * Runs the app's main tabbed screen: four tab fragments share one container and are swapped by
 * hiding and showing them, while the settings tab opens a dialog and the other actions start the
 * shop, unlock, share and review activities. All state lives in this activity's private
 * SharedPreferences, read through preferences and written through the single shared editor.
 * onCreate seeds defaults, registers the purchase receiver, adds the fragments and starts a remote
 * config fetch whose handler copies flags, badge versions and interact links into preferences.
 * Purchase and restore results arrive through onActivityResult and local broadcasts and end in
 * refreshAllViews. The player service is bound in onStart, and its connection hands the listen
 * fragment to the service.
 */
package com.elneria.lawofattraction;

import app.iap.AppStrings;
import app.iap.AttrIds;
import app.iap.ColorIds;
import app.iap.DrawableIds;
import app.iap.IapBillingManager;
import app.iap.LayoutRes;
import app.iap.PrefKeys;
import app.iap.IdRes;
import app.iap.StyleIds;

import helper.ActivityHelper;

import android.annotation.SuppressLint;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.security.MessageDigest;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the tab bar, the four tab fragments, the settings dialog and the connection to
 * ServicePlayer; onCreate must run before any other method because nearly every handler uses
 * preferences, editor and the fragment fields it assigns.
 */
public class HomeActivity extends FragmentActivity{

    /**
     * Matches the literal 123 tested in onActivityResult, where a RESULT_OK for this code leads to
     * performRestoreActions2.
     */
    private final int requestCode = 123;
    /**
     * Connection for the bindService call in onStart; the cast to ServicePlayer.LocalBinder works
     * because the binder comes from a service in this same process.
     */
    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder nbinder) {
            ServicePlayer.LocalBinder binder = (ServicePlayer.LocalBinder) nbinder;
            // From here on getServicePlayer() is non-null, so the null checks in onPause and
            // onResume start passing.
            servicePlayer = binder.getService();
            listenFragment.onServiceBound();
            getServicePlayer().setMainPlayer(listenFragment);
            // The connection is made while the activity is visible after onStart, so foreground
            // mode is cleared here; onPause turns it back on with refreshForeground.
            getServicePlayer().clearForeground();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Assigned in onCreate; the service connection, the receiver and refreshAllViews all
     * dereference it and rely on onCreate having run first.
     */
    public MainScreen listenFragment;
    /**
     * Dialog shown by the settings tab; refreshAllViews reaches its inner settingsFragment field
     * only when that field is non-null.
     */
    public SettingsDialogFragment settingsFragment;
    /**
     * The six typefaces are loaded once from asset font files in loadTypefaces during onCreate.
     */
    Typeface typefaceLight;
    Typeface typefaceMedium;
    Typeface typefaceRoman;
    Typeface typefaceLightCondensed;
    Typeface typefaceBold;
    Typeface typefaceThin;
    /**
     * Stays null until showMoreBadgeView creates it; hideMoreBadge checks for null before touching
     * it.
     */
    ImageView moreBadge;
    ImageView shopBadge;
    /**
     * Created lazily by showRatingPopup and reused on later calls.
     */
    IapBillingManager ratingHelper;
    /**
     * Activity-scoped preferences file from getPreferences(MODE_PRIVATE); every setting, badge
     * flag and purchase flag in this class is stored here.
     */
    SharedPreferences preferences;
    /**
     * One editor is shared by every method, so puts left pending by one method are committed by
     * whichever apply runs next.
     */
    SharedPreferences.Editor editor;
    /**
     * Set in initRemoteConfig and read only in onRemoteConfigFetched.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Registered four times in onCreate, once per action, and removed by the single
     * unregisterReceiver call in onDestroy.
     */
    BroadcastReceiver receiver;
    ImageView listenTab;
    ImageView settingsTab;
    /**
     * Assigned only when showShopKey is true; updateTabIcons treats a non-null value as meaning
     * the shop tab replaced the instructions tab.
     */
    ImageView shopTab;
    ImageView instructionsTab;
    ImageView interactTab;
    ImageView moreTab;
    private InstructionsFragment instructionsFragment;
    private InteractFragment interactFragment;
    private MoreFragment moreFragment;
    /**
     * Null until onServiceConnected runs, which is why onPause and onResume check it.
     */
    private ServicePlayer servicePlayer;

    public ServicePlayer getServicePlayer() {
        return servicePlayer;
    }

    @SuppressLint("PackageManagerGetSignatures")
    private void logSignatureHashes() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                // A fresh digest per signature keeps one certificate's bytes from being mixed into
                // the next hash.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                AppStrings.logWarning(new String(Base64.encode(md.digest(), Base64.DEFAULT)));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the page through the app-scheme URI when an installed app can handle it, otherwise
     * through the web URL in a browser.
     */
    public void openFacebookPage() {
        AppStrings.logWarning("facebook like button click");

        Intent appIntent;

        appIntent = new Intent(Intent.ACTION_VIEW);
        appIntent.setData(Uri.parse("fb://page/000000000000000"));
        PackageManager manager = getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY limits the query to activities that startActivity would actually
        // launch, so an empty list means the app scheme has no handler and the web URL is used.
        if (list.size() == 0) {
            appIntent.setData(Uri.parse("https://www.facebook.com/exampleapps"));
        }

        try {
            // startActivity can still fail, for example when no browser is installed; the
            // exception is printed and the tap does nothing.
            startActivity(appIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the More badge only once; both the sale and the new flag are cleared so
     * showMoreBadgeView returns early on later launches until a higher remote more_version turns
     * them back on.
     */
    private void hideMoreBadge() {
        if (moreBadge != null && moreBadge.getVisibility() == View.VISIBLE) {
            moreBadge.setVisibility(View.INVISIBLE);
            editor.putBoolean(PrefKeys.showMoreSaleBadgeKey, false);
            editor.putBoolean(PrefKeys.showMoreNewBadgeKey, false);
            editor.apply();
        }
    }

    /**
     * Same pattern for the shop badge; called by openShop and by the instructions tab click.
     */
    private void hideShopBadge() {
        if (shopBadge != null && shopBadge.getVisibility() == View.VISIBLE) {
            shopBadge.setVisibility(View.INVISIBLE);
            editor.putBoolean(PrefKeys.showShopNewBadgeKey, false);
            editor.apply();
        }
    }

    private void loadTypefaces() {
        typefaceLight = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Lt.otf");
        typefaceMedium = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Md.otf");
        typefaceBold = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Bd.otf");
        typefaceRoman = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Roman.otf");
        typefaceLightCondensed = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-LtCn.otf");
        typefaceThin = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Th.otf");
    }

    /**
     * Posted five seconds after onCreate so the tab views have been laid out and their getLeft,
     * getWidth and getHeight values can place the badges.
     */
    private void showBadges() {
        showMoreBadgeView();
        showShopBadgeView();
    }

    /**
     * Handler for the listen tab; it also logs the screen and tab events and hides the listen
     * fragment's overlay when it is showing.
     */
    private void onListenTabClick(View view) {
        ActivityHelper.logEvent(HomeActivity.this, "screen_opened_listen");
        ActivityHelper.logEvent(HomeActivity.this, "tab_click_listen");
        // Resets every tab to its off icon; it must come before the on icon is set below or that
        // icon would be overwritten.
        updateTabIcons();
        showFragment(listenFragment);
        listenTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, DrawableIds.tabListenOn));
        if (listenFragment.overlayView != null && listenFragment.overlayView.getVisibility() == View.VISIBLE) {
            listenFragment.hideOverlay(false, 0);
        }
    }

    private void enableSettingsTab() {
        settingsTab.setEnabled(true);
    }

    /**
     * Ignores taps for 3000 ms after a tap, so a second show call on the same dialog instance
     * cannot happen while the first is still being added; the analytics events are logged even for
     * ignored taps.
     */
    private void onSettingsTabClick(View view) {
        ActivityHelper.logEvent(HomeActivity.this, "screen_opened_settings");
        ActivityHelper.logEvent(HomeActivity.this, "tab_click_settings");

        if (settingsTab.isEnabled()) {
            settingsTab.setEnabled(false);
            // Handler() is tied to the main thread's looper because onCreate runs there, so
            // enableSettingsTab runs on the UI thread.
            new Handler().postDelayed(HomeActivity.this::enableSettingsTab, 3000);
            settingsFragment.show(getSupportFragmentManager(), "settingsbase");
        }
    }

    /**
     * The shop tab switches no fragment; it starts ShopActivity through openShop, which also
     * clears the shop badge.
     */
    private void onShopTabClick(View view) {
        ActivityHelper.logEvent(HomeActivity.this, "screen_opened_shop");
        ActivityHelper.logEvent(HomeActivity.this, "tab_click_shop");
        openShop();
    }

    /**
     * Instructions tab handler; besides showing the fragment it clears the shop badge.
     */
    private void onInstructionsTabClick(View view) {
        ActivityHelper.logEvent(HomeActivity.this, "screen_opened_instructions");
        ActivityHelper.logEvent(HomeActivity.this, "tab_click_instructions");
        updateTabIcons();
        showFragment(instructionsFragment);
        instructionsTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, DrawableIds.drawableB));
        hideShopBadge();
    }

    private void onInteractTabClick(View view) {
        ActivityHelper.logEvent(HomeActivity.this, "screen_opened_interact");
        ActivityHelper.logEvent(HomeActivity.this, "tab_click_interact");
        // Two transactions: detach and attach in one are merged away and the view is not rebuilt.
        getSupportFragmentManager().beginTransaction().detach(interactFragment).commitNow();
        // commitNow runs each transaction at once, so the detach has fully finished before this
        // attach begins and the fragment's view is created again.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.attach(interactFragment);
        fragmentTransaction.commitNow();
        updateTabIcons();
        // After the attach above the fragment is no longer detached, so showFragment only hides
        // the others and shows this one.
        showFragment(interactFragment);
        interactTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, DrawableIds.tabInteractOn));

    }

    /**
     * More tab handler; opening it clears the More badge and both of its stored flags.
     */
    private void onMoreTabClick(View view) {
        ActivityHelper.logEvent(HomeActivity.this, "screen_opened_more");
        ActivityHelper.logEvent(HomeActivity.this, "tab_click_more");
        updateTabIcons();
        showFragment(moreFragment);
        moreTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, DrawableIds.tabMoreOn));
        hideMoreBadge();
    }

    /**
     * Runs when fetchAndActivate completes, successfully or not; on failure the getters below
     * still return the last activated values or the defaults from initRemoteConfig, so every key
     * is written either way.
     */
    private void onRemoteConfigFetched(Task<Boolean> task) {
        if (task.isSuccessful()) {
            boolean updated = task.getResult();
            Log.d("Config1", "Config params updated: " + updated);
        } else {
            Log.d("Config1", "Fetch failed");
        }

        // Copies remote values into preferences under the PrefKeys names, so the rest of the app
        // reads them through preferences.
        editor.putBoolean(PrefKeys.showInstructionLinkKey, remoteConfig.getBoolean("instructionlink_show"));
        // getLong is cast to int, which keeps only the low 32 bits, so these remote numbers must
        // fit in an int to be stored as given.
        editor.putInt(PrefKeys.askInAppReviewAfterKey, (int) remoteConfig.getLong("ask_inapp_review_after"));
        editor.putBoolean(PrefKeys.inAppReviewEnableKey, remoteConfig.getBoolean("inapp_review_enable"));
        editor.putBoolean(PrefKeys.showColoredIconsKey, remoteConfig.getBoolean("sharestrip_showcoloredicons"));
        editor.putInt(PrefKeys.showSharingStripEveryKey, (int) remoteConfig.getLong("sharestrip_showevery"));
        editor.putBoolean(PrefKeys.toShowShareSwitchKey, remoteConfig.getBoolean("showshareswitch"));
        editor.putInt(PrefKeys.showSharingStarAfterKey, (int) remoteConfig.getLong("shareheart_showafter"));
        editor.putBoolean(PrefKeys.unlockShowOnStartupKey, remoteConfig.getBoolean("unlock_showonstartup"));
        editor.putBoolean(PrefKeys.ratingPopupEnableKey, remoteConfig.getBoolean("rating_popup_enable"));
        editor.putString(PrefKeys.ratingPopupShowOnKey, remoteConfig.getString("rating_popup_show_on"));
        editor.putBoolean(PrefKeys.enableFbKey, remoteConfig.getBoolean("enable_fb"));
        editor.putBoolean(PrefKeys.enableTwitterKey, remoteConfig.getBoolean("enable_twitter"));
        editor.putBoolean(PrefKeys.enableWhatsAppKey, remoteConfig.getBoolean("enable_whatsapp"));
        editor.putBoolean(PrefKeys.showShopKey, remoteConfig.getBoolean("show_shop"));
        editor.putString(PrefKeys.moreShowReviewUrlInKey, remoteConfig.getString("more_show_review_url_in"));

        // Badge flags are reset only when the remote version is newer than the stored one: with
        // lastMoreVersion 3 and more_version 4, 4 is saved and both flags are taken from remote;
        // on the next fetch 4 is not greater than 4, so a badge the user already cleared stays
        // cleared.
        int moreVersion = (int) remoteConfig.getLong("more_version");
        editor.putInt(PrefKeys.moreVersionKey, moreVersion);
        int lastVersion = preferences.getInt(PrefKeys.lastMoreVersionKey, 0);
        if (moreVersion > lastVersion) {
            editor.putInt(PrefKeys.lastMoreVersionKey, moreVersion);
            editor.putBoolean(PrefKeys.showMoreNewBadgeKey, remoteConfig.getBoolean("more_shownewbadge"));
            editor.putBoolean(PrefKeys.showMoreSaleBadgeKey, remoteConfig.getBoolean("more_showsalebadge"));
            // When ActivityHelper.isExcluded accepts the remote exclusion string, both flags are
            // overwritten with false; the later put replaces the earlier one in the same pending
            // edit.
            if (ActivityHelper.isExcluded(remoteConfig.getString("more_excludebadges"))) {
                editor.putBoolean(PrefKeys.showMoreNewBadgeKey, false);
                editor.putBoolean(PrefKeys.showMoreSaleBadgeKey, false);
            }
        }

        editor.putString(PrefKeys.discountShowOnKey, remoteConfig.getString("discount_show_on"));
        // The exclusion check wins over discount_enable, so an excluded install never has the
        // discount popup enabled.
        if (ActivityHelper.isExcluded(remoteConfig.getString("discount_exclude_ids"))) {
            editor.putBoolean(PrefKeys.discountPopupEnableKey, false);
        } else {
            editor.putBoolean(PrefKeys.discountPopupEnableKey, remoteConfig.getBoolean("discount_enable"));
        }

        // When the share switch is hidden the strip is forced on, so an earlier choice to turn it
        // off does not persist while there is no switch to change it.
        if (!remoteConfig.getBoolean("showshareswitch")) {
            editor.putBoolean(PrefKeys.shareStripEnabledKey, true);
        }

        // Any malformed JSON or missing key throws and skips every remaining row and the shop
        // settings; values already put stay in the editor and are still committed by the apply at
        // the end.
        try {
            // Each row number maps one remote key to five preference keys; for i = 3,
            // "interact_row3" fills "interactlink3_appids", "interactlink3_text" and so on.
            for (int i = 1; i <= 9; i++) {
                String rawjsonstring = remoteConfig.getString("interact_row" + i);
                JSONObject jsonObject = new JSONObject(rawjsonstring);
                editor.putString("interactlink" + i + "_appids", jsonObject.getString("appids"));
                editor.putBoolean("interactlink" + i + "_showbadge", jsonObject.getBoolean("showbadge"));
                editor.putInt("interactlink" + i + "_badgeversion", jsonObject.getInt("badgeversion"));
                editor.putString("interactlink" + i + "_text", jsonObject.getString("text"));
                editor.putString("interactlink" + i + "_url", jsonObject.getString("url"));
            }

            // The shop settings key is suffixed with AppStrings.wealthCategory, so each category
            // reads its own remote JSON.
            String rawjsonstring = remoteConfig.getString("shop_settings_" + AppStrings.wealthCategory);
            JSONObject jsonObject = new JSONObject(rawjsonstring);
            editor.putBoolean(PrefKeys.shopUrlOverrideKey, jsonObject.getBoolean("use_defaulturl"));
            int shopVersion = jsonObject.getInt("badgeversion");
            // Same version gate as the More badge: the shop badge flag is taken from remote only
            // when badgeversion exceeds lastShopVersion, and the exclusion string can force it
            // off.
            if (shopVersion > preferences.getInt(PrefKeys.lastShopVersionKey, 0)) {
                editor.putInt(PrefKeys.lastShopVersionKey, shopVersion);
                editor.putBoolean(PrefKeys.showShopNewBadgeKey, jsonObject.getBoolean("showbadge"));
                if (ActivityHelper.isExcluded(remoteConfig.getString("shop_excludebadges"))) {
                    editor.putBoolean(PrefKeys.showShopNewBadgeKey, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One apply commits every put above, along with anything else pending on the shared
        // editor.
        editor.apply();
    }

    /**
     * Hides all four tab fragments and shows the requested one in a single transaction, so exactly
     * one tab fragment is visible afterwards.
     */
    private void showFragment(Fragment fragmentToShow) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(listenFragment);
        fragmentTransaction.hide(instructionsFragment);
        fragmentTransaction.hide(interactFragment);
        fragmentTransaction.hide(moreFragment);

        fragmentToShow.setMenuVisibility(true);
        // A detached fragment has no view in the container, so it is added before being shown.
        if (fragmentToShow.isDetached()) {
            fragmentTransaction.add(IdRes.fragmentContainer, fragmentToShow);
        }
        fragmentTransaction.show(fragmentToShow);
        // commitAllowingStateLoss avoids an exception when a tab is chosen after the state has
        // been saved; such a change may then be missing after the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pops a badge over the More tab when either the sale or the new flag is stored; the sale
     * drawable takes precedence when both are set.
     */
    private void showMoreBadgeView() {
        if (!preferences.getBoolean(PrefKeys.showMoreSaleBadgeKey, false)
                && !preferences.getBoolean(PrefKeys.showMoreNewBadgeKey, false)) {
            return;
        }

        int badgeHeight = getResources().getDimensionPixelSize(ColorIds.badgeHeight);
        int badgeWidth = getResources().getDimensionPixelSize(ColorIds.badgeWidth);

        // Each call builds a new overlay layout with addContentView; the field keeps only the
        // newest badge view, which is the one hideMoreBadge hides.
        ImageView tabButton = findViewById(IdRes.moreTab);
        RelativeLayout badgeLayout = new RelativeLayout(this);

        Log.d("Test: Tab Height ", "" + tabButton.getHeight());
        Log.d("Test: Badge Height ", "" + badgeHeight);

        moreBadge = new ImageView(this);
        if (preferences.getBoolean(PrefKeys.showMoreSaleBadgeKey, false)) {
            moreBadge.setImageResource(DrawableIds.drawableC);
        } else {
            moreBadge.setImageResource(DrawableIds.drawableB);
        }

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(badgeWidth, badgeHeight);
        // Centers the badge over the tab: with tab left 400, tab width 200 and badge width 40, the
        // margin is 400 + 100 - 20 = 480 px; the tab's left offset is used directly as an x inside
        // the overlay.
        buttonParams.leftMargin = tabButton.getLeft() + tabButton.getWidth() / 2 - buttonParams.width / 2;

        // With bottom gravity, a bottom padding of tab height minus half the badge height places
        // the badge's center on the tab's top edge: tab 120 px and badge 40 px give 100 px of
        // padding.
        badgeLayout.setPadding(0, 0, 0, tabButton.getHeight() - badgeHeight / 2);
        badgeLayout.setGravity(Gravity.BOTTOM);
        badgeLayout.addView(moreBadge, buttonParams);

        // The badge starts at 10 percent scale and both axes animate together to full size in 100
        // ms.
        moreBadge.setScaleX(0.1F);
        moreBadge.setScaleY(0.1F);

        addContentView(badgeLayout, new WindowManager.LayoutParams(0, 0));

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(moreBadge, "scaleX", 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(moreBadge, "scaleY", 1f);

        scaleDownX.setDuration(100);
        scaleDownY.setDuration(100);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleDownX).with(scaleDownY);
        animatorSet.start();
    }

    /**
     * Shows the shop badge only when the shop tab is enabled and the new-badge flag is set; it
     * uses the same placement and pop-in as showMoreBadgeView, measured against the shop tab.
     */
    private void showShopBadgeView() {
        if (!preferences.getBoolean(PrefKeys.showShopKey, false)) {
            return;
        }
        if (!preferences.getBoolean(PrefKeys.showShopNewBadgeKey, false)) {
            return;
        }
        int badgeHeight = getResources().getDimensionPixelSize(ColorIds.badgeHeight);
        int badgeWidth = getResources().getDimensionPixelSize(ColorIds.badgeWidth);

        ImageView tabButton = findViewById(IdRes.shopTab);
        RelativeLayout badgeLayout = new RelativeLayout(this);

        Log.d("Test: Tab Height ", "" + tabButton.getHeight());
        Log.d("Test: Badge Height ", "" + badgeHeight);

        shopBadge = new ImageView(this);
        shopBadge.setImageResource(DrawableIds.drawableB);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(badgeWidth, badgeHeight);
        buttonParams.leftMargin = tabButton.getLeft() + tabButton.getWidth() / 2 - buttonParams.width / 2;

        badgeLayout.setPadding(0, 0, 0, tabButton.getHeight() - badgeHeight / 2);
        badgeLayout.setGravity(Gravity.BOTTOM);
        badgeLayout.addView(shopBadge, buttonParams);

        shopBadge.setScaleX(0.1F);
        shopBadge.setScaleY(0.1F);

        addContentView(badgeLayout, new WindowManager.LayoutParams(0, 0));

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(shopBadge, "scaleX", 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(shopBadge, "scaleY", 1f);

        scaleDownX.setDuration(100);
        scaleDownY.setDuration(100);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleDownX).with(scaleDownY);
        animatorSet.start();
    }

    /**
     * Configures and starts the remote config fetch that onRemoteConfigFetched consumes.
     */
    void initRemoteConfig() {
        // A 60 second minimum fetch interval means a relaunch within a minute of the last fetch
        // gets cached values instead of a network fetch.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(settings);
        // In-app defaults from a resource, returned by the getters for any key the server has not
        // supplied.
        remoteConfig.setDefaultsAsync(StyleIds.remoteConfigDefaults);
        // Registering the listener with the activity removes it when the activity stops, so a
        // fetch that completes after that does not write preferences.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, this::onRemoteConfigFetched);
    }

    /**
     * Offers email apps through a chooser; the message/rfc822 type narrows the choice to mail
     * handlers, and the HTML body is converted to styled text by Html.fromHtml.
     */
    public void shareByEmail() {
        AppStrings.logWarning("sharing email");
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_SUBJECT, AppStrings.shareAppText);

        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(AppStrings.shareHtmlText));
        try {
            startActivity(Intent.createChooser(email, AppStrings.shareViaEmailOption));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(HomeActivity.this, AppStrings.genericErrorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The review and share screens slide up over this activity, which stays in place beneath them.
     */
    public void openReviewPopup() {
        Intent intent = new Intent(this, RateActivity.class);
        startActivity(intent);
        overridePendingTransition(AttrIds.animSlideUp, AttrIds.animStay);
        ActivityHelper.logEvent(this, "screen_opened_review_poup");
    }

    public void openSharePopup() {
        Intent intent = new Intent(this, ShareActivity.class);
        startActivity(intent);
        overridePendingTransition(AttrIds.animSlideUp, AttrIds.animStay);
        ActivityHelper.logEvent(this, "screen_opened_share_popup");
    }

    /**
     * Clears the shop badge before the shop opens, so the badge disappears whether the shop came
     * from the tab or another caller.
     */
    public void openShop() {
        hideShopBadge();
        Intent intent = new Intent(this, ShopActivity.class);
        startActivity(intent);
        overridePendingTransition(AttrIds.animSlideUp, AttrIds.animStay);
    }

    /**
     * Opens the support URL in any app that handles ACTION_VIEW; if none does, a generic error
     * toast is shown.
     */
    public void openWebLink() {
        Intent browserIntent;
        browserIntent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        data = Uri.parse(AppStrings.supportUrl);
        browserIntent.setData(data);
        try {
            startActivity(browserIntent);
        } catch (Exception e) {
            Toast.makeText(this, AppStrings.genericErrorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses between the regular and the discount unlock screen. With discountShowOn "3,7,12" and
     * session count 7, the 7 matches and the deal is shown, and dealLastShownAt becomes 7, so
     * another call during session count 7 shows the regular screen.
     */
    public void openUnlockScreen() {
        String discountShowOn = preferences.getString(PrefKeys.discountShowOnKey, null);
        int sessionCount = preferences.getInt(PrefKeys.sessionCountKey, 0);
        int lastShownDealAt = preferences.getInt("dealLastShownAt", 0);
        boolean showDiscountAd = false;
        // The deal needs the popup enabled, a stored session list and a session count above zero;
        // a fresh install with count 0 never gets the deal.
        if (preferences.getBoolean(PrefKeys.discountPopupEnableKey, false)
                && discountShowOn != null && sessionCount > 0) {
            String sessions[] = discountShowOn.split(",");
            try {
                // A non-numeric entry throws and ends the scan: for "3,x,7" with count 7 the scan
                // stops at "x" and no deal is shown.
                for (String session : sessions) {
                    if (Integer.parseInt(session) == sessionCount) {
                        showDiscountAd = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // the deal is shown only once per session count
        if (lastShownDealAt != 0 && lastShownDealAt == sessionCount) {
            showDiscountAd = false;
        }

        if (showDiscountAd) {
            ActivityHelper.logEvent(HomeActivity.this, "screen_opened_deal_unlock_popup");
            // The static flag is set before startActivity, so it is already in place when
            // UnlockActivity launches.
            UnlockActivity.discountMode = true;
            editor.putInt("dealLastShownAt", sessionCount);
            editor.apply();
        } else {
            ActivityHelper.logEvent(HomeActivity.this, "screen_opened_unlock_popup");
            UnlockActivity.discountMode = false;
        }

        Intent intent = new Intent(this, UnlockActivity.class);
        startActivity(intent);
        overridePendingTransition(AttrIds.animSlideUp, AttrIds.animStay);
    }

    /**
     * Rebuilds each fragment's buttons after a purchase; every fragment must already have a view,
     * since requireNonNull throws if any getView returns null.
     */
    public void refreshAllViews() {
        listenFragment.setupViews(Objects.requireNonNull(listenFragment.getView()));
        moreFragment.setupActionButtons(Objects.requireNonNull(moreFragment.getView()));
        interactFragment.setupActionButtons(Objects.requireNonNull(interactFragment.getView()));
        instructionsFragment.setupActionButtons(Objects.requireNonNull(instructionsFragment.getView()));
        if (settingsFragment != null && settingsFragment.settingsFragment != null) {
            settingsFragment.settingsFragment.onPurchased();
        }

        // The listen fragment is refreshed last, after its own setupViews and the other fragments.
        listenFragment.refreshViews();
    }

    /**
     * Handles results for the purchase code PrefKeys.code122 and the restore code 123.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("IAP1", "onActivityResult(): Request Code: " + requestCode + " | Result Code: " + resultCode);
        if (requestCode == PrefKeys.code122) {
            if (resultCode == RESULT_OK) {
                // The extra holds JSON whose productId picks the outcome; a parse error or missing
                // key is printed and leaves the purchase flag untouched.
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    // Either the regular or the deal product unlocks pro; the comparison ignores
                    // case, and the two only differ in the analytics event logged afterwards.
                    if (sku.equalsIgnoreCase(AppStrings.iapProductId) || sku.equalsIgnoreCase(AppStrings.dealProductId)) {
                        editor.putBoolean(PrefKeys.purchasedProKey, true);
                        editor.apply();
                        Toast.makeText(HomeActivity.this, AppStrings.advancedAvailableMessage, Toast.LENGTH_SHORT).show();
                        // onPurchaseUnlocked runs only while applyInstructionsKey is false;
                        // refreshAllViews runs either way.
                        if (! preferences.getBoolean(PrefKeys.applyInstructionsKey, false)) {
                            listenFragment.onPurchaseUnlocked();
                        }
                        refreshAllViews();

                        AppStrings.logWarning("iap_success");
                        ActivityHelper.logEvent(HomeActivity.this, "iap_purchased");
                        if (sku.equalsIgnoreCase(AppStrings.iapProductId)) {
                            ActivityHelper.logEvent(HomeActivity.this, "iap_regular_purchased");
                        } else {
                            ActivityHelper.logEvent(HomeActivity.this, "iap_discount_purchased");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                performRestoreActions2();
            }
        }
    }

    /**
     * Marks pro as purchased and refreshes every view without checking anything; the receiver and
     * the 123 result are its callers in this class.
     */
    public void performRestoreActions2() {
        Log.d("IAP1", "performRestoreActions()");
        editor.putBoolean(PrefKeys.purchasedProKey, true);
        editor.apply();
        if (! preferences.getBoolean(PrefKeys.applyInstructionsKey, false)) {
            listenFragment.onPurchaseUnlocked();
        }
        refreshAllViews();
        Toast.makeText(HomeActivity.this, AppStrings.advancedAvailableMessage, Toast.LENGTH_SHORT).show();
        Log.d("IAP1", "Restoring done");
    }

    /**
     * Sends the user to the home screen with an ACTION_MAIN/CATEGORY_HOME intent instead of
     * calling super, so this activity is not finished and keeps its service binding.
     */
    @Override
    public void onBackPressed() {
        AppStrings.logWarning("Send app to background via Back button");
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    /**
     * Order matters here: preferences and the editor come first because everything below uses
     * them, and setContentView must precede every findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getPreferences(MODE_PRIVATE);
        editor = preferences.edit();

        setContentView(LayoutRes.layoutHome);

        // Initializes the analytics singleton; the returned instance is not kept.
        FirebaseAnalytics.getInstance(this);

        ActivityHelper.init(this);

        logSignatureHashes();

        this.loadTypefaces();
        // Each setting is read with its default and written back, so from the first launch on the
        // file holds an explicit value; on a fresh install instructionsOn is stored as true.
        boolean enabled = preferences.getBoolean(PrefKeys.instructionsOnKey, true);
        AppStrings.logWarning("instructions On == " + enabled);
        editor.putBoolean(PrefKeys.instructionsOnKey, enabled);
        enabled = preferences.getBoolean(PrefKeys.awakenOnKey, true);
        AppStrings.logWarning("awaken end == " + enabled);
        editor.putBoolean(PrefKeys.awakenOnKey, enabled);
        String backgroundMusic = preferences.getString(PrefKeys.backgroundMusicKey, AppStrings.pureEmbraceTitle);
        AppStrings.logWarning("background sound == " + backgroundMusic);
        editor.putString(PrefKeys.backgroundMusicKey, backgroundMusic);
        enabled = preferences.getBoolean(PrefKeys.hypnoticEnabledKey, false);
        AppStrings.logWarning("hypnotic enabled == " + enabled);
        editor.putBoolean(PrefKeys.hypnoticEnabledKey, enabled);

        // A missing justInstalled (the -1 default) marks the first launch, which seeds the sharing
        // intervals 4 and 2.
        int justInstalled = preferences.getInt("justInstalled", -1);
        if (justInstalled == -1) {
            editor.putInt("justInstalled", 1);
            editor.putInt(PrefKeys.showSharingStarAfterKey, 4);
            editor.putInt(PrefKeys.showSharingStripEveryKey, 2);
            // This later put overrides the awakenOn value written above when the default repeat
            // count is zero.
            if (AppStrings.defaultRepeatCount == 0) {
                editor.putBoolean(PrefKeys.awakenOnKey, false);
            }
        }

        // defaults used until the first remote config fetch
        if (!preferences.getBoolean("b4firebaseconfig1", false)) {
            // The flag makes this block run once, and the first remote fetch later overwrites most
            // of these values.
            editor.putBoolean("b4firebaseconfig1", true);
            editor.putBoolean(PrefKeys.showInstructionLinkKey, true);
            editor.putBoolean(PrefKeys.inAppReviewEnableKey, true);
            editor.putBoolean(PrefKeys.toShowShareSwitchKey, false);
            editor.putBoolean(PrefKeys.showColoredIconsKey, true);
            editor.putBoolean(PrefKeys.unlockShowOnStartupKey, true);
            editor.putBoolean(PrefKeys.showMoreNewBadgeKey, true);
            editor.putBoolean(PrefKeys.showMoreSaleBadgeKey, false);
            editor.putBoolean(PrefKeys.shopUrlOverrideKey, false);
            editor.putBoolean(PrefKeys.showShopNewBadgeKey, false);
            editor.putBoolean(PrefKeys.discountPopupEnableKey, false);
            editor.putBoolean(PrefKeys.shareStripEnabledKey, true);
            for (int m = 1; m <= 9; m++) {
                editor.putBoolean("interactlink" + m + "_showbadge", false);
            }
        }
        // A single apply commits all seeding done above.
        editor.apply();

        // Broadcast handler for purchase and restore outcomes; it returns immediately once pro is
        // stored, so none of the actions, not even the not-purchased toast, has any effect for a
        // pro user.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                boolean purchased = preferences.getBoolean(PrefKeys.purchasedProKey, false);
                Log.d("IAP1", "IAP Status: " + purchased);
                if (purchased)
                    return;

                // Purchase success follows the same steps as the code122 result path, but logs
                // only the generic purchase event.
                if ("b_purchase_iap_success".equals(intent.getAction())) {
                    Log.d("IAP1", "b_purchase_iap_success received");
                    editor.putBoolean(PrefKeys.purchasedProKey, true);
                    editor.apply();
                    Toast.makeText(HomeActivity.this, AppStrings.advancedAvailableMessage, Toast.LENGTH_SHORT).show();
                    if (! preferences.getBoolean(PrefKeys.applyInstructionsKey, false)) {
                        listenFragment.onPurchaseUnlocked();
                    }
                    refreshAllViews();


                    AppStrings.logWarning("iap_success");
                    ActivityHelper.logEvent(HomeActivity.this, "iap_purchased");
                } else if ("b_restore_iap".equals(intent.getAction())) {
                    Log.d("IAP1", "b_restore_iap received");
                    ActivityHelper.logEvent(HomeActivity.this, "iap_restored");

                    purchased = preferences.getBoolean(PrefKeys.purchasedProKey, false);
                    //we will only restore pro version if it is not already purchased
                    if (!purchased) {
                        performRestoreActions2();
                    }
                } else if ("b_restore_already_owned_iap".equals(intent.getAction())) {
                    Log.d("IAP1", "b_restore_already_owned_iap received");
                    ActivityHelper.logEvent(HomeActivity.this, "already_owned_iap_restored");

                    purchased = preferences.getBoolean(PrefKeys.purchasedProKey, false);
                    //we will only restore pro version if it is not already purchased
                    if (!purchased) {
                        performRestoreActions2();
                    }
                } else if ("b_no_restore_iap".equals(intent.getAction())) {
                    Log.d("IAP1", "b_no_restore_iap received");

                    // The restore toast flag is consumed: it is read and reset in one step, so the
                    // message appears at most once each time the flag is set true.
                    boolean showRestoreToast = preferences.getBoolean("showRestoreToast", false);
                    editor.putBoolean("showRestoreToast", false);
                    editor.apply();
                    if (showRestoreToast) {
                        Toast.makeText(HomeActivity.this, AppStrings.notPurchasedMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, and each action gets its own
        // registration of the same receiver object.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("b_restore_iap"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("b_restore_already_owned_iap"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("b_no_restore_iap"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("b_purchase_iap_success"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // The fragments are created after the receiver is registered, but broadcasts arrive on the
        // main thread, so onReceive cannot run until onCreate has returned and these fields are
        // set.
        listenFragment = new MainScreen();
        settingsFragment = new SettingsDialogFragment();
        instructionsFragment = new InstructionsFragment();
        interactFragment = new InteractFragment();
        moreFragment = new MoreFragment();

        // All four fragments are added once to the same container with three hidden, so tab
        // switches later only hide and show them; this commit is asynchronous and runs before the
        // transaction queued by the listen tab click at the end of onCreate.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(IdRes.fragmentContainer, listenFragment);
        fragmentTransaction.add(IdRes.fragmentContainer, instructionsFragment);
        fragmentTransaction.add(IdRes.fragmentContainer, interactFragment);
        fragmentTransaction.add(IdRes.fragmentContainer, moreFragment);
        fragmentTransaction.hide(instructionsFragment);
        fragmentTransaction.hide(interactFragment);
        fragmentTransaction.hide(moreFragment);
        fragmentTransaction.commit();

        initRemoteConfig();

        // Both tasks run five seconds after start on the main thread; showRatingPopup is scheduled
        // only when pro is not stored.
        Handler handler = new Handler();
        handler.postDelayed(this::showBadges, 5000);
        if (!preferences.getBoolean(PrefKeys.purchasedProKey, false)) {
            handler.postDelayed(HomeActivity.this::showRatingPopup, 5000);
        }

        listenTab = findViewById(IdRes.listenTab);
        listenTab.setOnClickListener(this::onListenTabClick);
        settingsTab = findViewById(IdRes.settingsTab);
        settingsTab.setOnClickListener(this::onSettingsTabClick);

        // The choice uses the showShopKey stored by an earlier fetch, because this run's fetch
        // completes asynchronously after the tabs are set up.
        if (preferences.getBoolean(PrefKeys.showShopKey, false)) {
            shopTab = findViewById(IdRes.shopTab);
            instructionsTab = findViewById(IdRes.instructionsTab);
            shopTab.setVisibility(View.VISIBLE);
            instructionsTab.setVisibility(View.GONE);
            shopTab.setOnClickListener(this::onShopTabClick);
        } else {
            instructionsTab = findViewById(IdRes.instructionsTab);
            instructionsTab.setOnClickListener(this::onInstructionsTabClick);
        }

        interactTab = findViewById(IdRes.interactTab);
        interactTab.setOnClickListener(this::onInteractTabClick);
        moreTab = findViewById(IdRes.moreTab);
        moreTab.setOnClickListener(this::onMoreTabClick);

        // All tab icons start in the off state before the listen tab click below turns its own
        // icon on.
        updateTabIcons();

        // One-time migration guarded by resetDelayEnding: a stored 60 becomes 300 with the
        // five-minute label, and values of 3600 or more become -1 with the hours label and a
        // picker value of current / 3600, so 7200 gives 2 and 5400 gives 1.
        int resetDelay = preferences.getInt("resetDelayEnding", -1);
        if (resetDelay == -1) {
            editor.putInt("resetDelayEnding", 1);
            int current = preferences.getInt(PrefKeys.backgroundDelayKey, 0);
            if (current == 60) {
                editor.putInt(PrefKeys.backgroundDelayKey, 300);
                editor.putString(PrefKeys.backgroundDelayNameKey, AppStrings.fiveMinutes);
            } else if (current >= 3600) {//hours
                editor.putInt(PrefKeys.backgroundDelayKey, -1);
                editor.putString(PrefKeys.backgroundDelayNameKey, AppStrings.hoursEllipsisLabel);
                editor.putInt(PrefKeys.backgroundDelayPickerKey, current/3600);
            }
            editor.apply();
        }

        // When AppStrings.unsetCount is 1, a non-pro user whose induction value is the B audio
        // file is switched to the A file and the tension release title.
        if (AppStrings.unsetCount == 1) {
            if (!(preferences.getBoolean(PrefKeys.purchasedProKey, false))
                    && (preferences.getString(PrefKeys.inductionValueKey, "").equals(PrefKeys.inductionBAudioFile))) {
                Log.d("IAP1", "Fixed Induction Sound");
                editor.putString(PrefKeys.inductionMusicKey, AppStrings.tensionReleaseTitle);
                editor.putString(PrefKeys.inductionValueKey, PrefKeys.inductionAAudioFile);
                editor.apply();
            }
        }

        // Selects the listen tab through its own click handler, so the icon, visible fragment and
        // events are set the same way as for a user tap.
        listenTab.performClick();
        ActivityHelper.logEvent(HomeActivity.this, "screen_opened_listen");
    }

    /**
     * Resets every tab to its off icon; shop mode is recognized by a non-null shopTab, otherwise
     * the instructions tab is reset.
     */
    private void updateTabIcons() {
        try {
            listenTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, DrawableIds.tabListenOff));
            settingsTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, DrawableIds.tabSettings));
            interactTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, DrawableIds.tabInteractOff));
            moreTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, DrawableIds.tabMoreOff));
            if (shopTab != null) {
                shopTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, DrawableIds.tabShop));
            } else {
                instructionsTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, DrawableIds.drawableC));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Cancels the player notification by its id, then unregisters the receiver and unbinds the
     * service; any failure, such as unbinding a connection that is not bound, is caught and
     * printed.
     */
    @Override
    protected void onDestroy() {
        AppStrings.logWarning("activity destroy");
        try {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.cancel(PrefKeys.notificationId);
            super.onDestroy();
            unregisterReceiver(receiver);
            unbindService(playerConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs volume key presses; returning false leaves the key unhandled here so the system
     * still applies its default volume handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                AppStrings.logWarning("user increased volume");
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AppStrings.logWarning("user decreased volume");
        }
        return false;
    }

    /**
     * Creates the billing manager on first use and asks it to restore purchases; the receiver
     * above handles the resulting broadcasts.
     */
    public void showRatingPopup() {
        if (ratingHelper == null)
            ratingHelper = new IapBillingManager(this);
        ratingHelper.restorePurchases();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The back key is consumed on release and sends the app to the home screen through
        // onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the launch intent.
        setIntent(intent);

    }

    /**
     * Once the service is bound, leaving the screen puts the player back into foreground mode;
     * onResume clears it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppStrings.logWarning("pausing activity.. app going in background");
        if (getServicePlayer() != null) {
            Log.d("NOTIF1", "Start Notif");
            getServicePlayer().refreshForeground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppStrings.logWarning("activity resume..app coming to front");
        if (getServicePlayer() != null) {
            getServicePlayer().clearForeground();
        }
    }

    /*
     * binds the player service when the activity becomes visible
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.w("+++", "" + this.getLocalClassName());
        // BIND_AUTO_CREATE starts the service if it is not running; onServiceConnected arrives
        // later on the main thread, and the binding is released only in onDestroy, not in onStop.
        bindService(new Intent(this, ServicePlayer.class), playerConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppStrings.logWarning("on stop activity");
    }
}
