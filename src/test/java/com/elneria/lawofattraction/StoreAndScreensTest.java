/*
 * Robolectric tests that launch HomeActivity through AppTestSupport.launch, click tabs and
 * buttons, and then check what was stored, shown or started. A started screen is taken from the
 * shadow activity's queue of started intents and built with Robolectric.buildActivity, so a test
 * can continue on it. The app and the tests share the "HomeActivity" preferences file: tests seed
 * values before launch and read back what the app wrote. The config fetch at start rewrites
 * several keys, so some tests write a value again after launch. Delays are driven with
 * AppTestSupport.idle, and tearDown resets the static state that tests change.
 */
package com.elneria.lawofattraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsBridge;
import app.analytics.AnalyticsBridgeApi;
import app.iap.AppStrings;
import app.iap.DrawableIds;
import app.iap.IdRes;
import app.iap.PrefKeys;

import com.android.billingclient.api.a_2;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens around the listen tab: unlock and billing, restore, remote config, the
 * instructions, interact and more tabs with their badges, and the shop, rate and share screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndScreensTest {

    /**
     * Undoes the setOwnedForTest call and the static discount flag, because both outlive a single
     * test and would leak into the next one.
     */
    @After
    public void tearDown() {
        a_2.setOwnedForTest(AppStrings.iapProductId, false);
        UnlockActivity.discountMode = false;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. This is the file the app stores its settings in, so writes
     * here before launch act as the app's saved state.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HomeActivity", 0);
    }

    private static HomeActivity launch() {
        return AppTestSupport.launch().get();
    }

    /** Clicks the view with id inside root, then runs what is due. */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppTestSupport.idle(0);
    }

    private static void click(Activity screen, int id) {
        click(root(screen), id);
    }

    private static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The view of the home tab fragment of the given type. */
    private static View tab(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Failing here, rather than returning null, makes a missing tab fail at the lookup and not
        // as a later NullPointerException.
        throw new AssertionError("no " + type);
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue. Each call
     * therefore yields the following start, or null when nothing more was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Consumes one started intent and fails unless it targets the given class. A null intent ends
     * in a NullPointerException here.
     */
    private static Intent assertStarted(Activity from, Class<? extends Activity> type) {
        Intent intent = next(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen the activity last asked for, checking that it is of the given class. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // setup() takes the screen through create, start and resume. Passing the started intent
        // gives the screen the same extras the app sent.
        T screen = Robolectric.buildActivity(type, assertStarted(from, type)).setup().get();
        AppTestSupport.idle(0);
        return screen;
    }

    /**
     * An email share is recognised by a chooser whose wrapped intent has the message/rfc822 type.
     */
    private static void assertEmailChooser(Activity from) {
        Intent chooser = next(from);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    private static void assertView(Activity from, String url) {
        Intent intent = next(from);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /**
     * Checks only the view's own visibility. isShown, used elsewhere, also requires every ancestor
     * to be visible, which matters for views inside hidden rows or tabs.
     */
    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        AppTestSupport.idle(0);
    }

    /**
     * Registers the three social packages with the shadow package manager, so app code that looks
     * them up finds them installed.
     */
    private static void installSocialApps() {
        for (String app : new String[] {"com.facebook.katana", "com.twitter.android", "com.whatsapp"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * A null active network makes connectivity checks report no connection. This drives the
     * offline fallback pages.
     */
    private static void setOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * Returns the last URL passed to loadUrl on the WebView, or null if nothing was loaded.
     */
    private static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * With nothing marked owned, the price button leaves pro unset, keeps the screen open and
     * shows no toast.
     */
    @Test
    public void unlockScreenShowsPriceStaysUnpaidAndCloses() {
        HomeActivity home = launch();
        click(home, IdRes.instructionsTab);
        click(tab(home, InstructionsFragment.class), IdRes.idLockButton);
        UnlockActivity unlock = open(home, UnlockActivity.class);

        assertEquals("Lifetime Access for $4.99", text(unlock.findViewById(IdRes.idPriceButton)));
        assertTrue(shown(root(unlock), IdRes.idFullPriceImage));

        click(unlock, IdRes.idPriceButton);
        assertFalse(prefs().getBoolean(PrefKeys.purchasedProKey, false));
        assertFalse(unlock.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        click(unlock, IdRes.idCloseButton);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void discountOfferShowsOncePerSessionCountAndAsksBeforeClosing() {
        // A session count of 3 is one of the counts in the default "3,6" list, so the offer is
        // due.
        prefs().edit().putInt(PrefKeys.sessionCountKey, 3).commit();
        HomeActivity home = launch();
        // after the config fetch of the start, which turns the offer off ("discount_show_on" is "3,6")
        prefs().edit().putBoolean(PrefKeys.discountPopupEnableKey, true).commit();
        click(home, IdRes.moreTab);
        View more = tab(home, MoreFragment.class);

        click(more, IdRes.idLockButton);
        assertTrue(UnlockActivity.discountMode);
        // The offer records the session count it was shown at. A second tap at the same count is
        // refused, as checked at the end.
        assertEquals(3, prefs().getInt("dealLastShownAt", 0));
        UnlockActivity unlock = open(home, UnlockActivity.class);
        View screen = root(unlock);
        assertTrue(shown(screen, IdRes.idDiscountImage));
        assertFalse(shown(screen, IdRes.idFullPriceImage));

        click(screen, IdRes.idCloseButton);
        // Closing the offer screen asks first: the negative button keeps the screen open, and only
        // the positive button finishes it.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppStrings.offerConfirmMessage, shadowOf(ask).getMessage().toString());
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertFalse(unlock.isFinishing());
        click(screen, IdRes.idCloseButton);
        press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(unlock.isFinishing());

        // the same session count does not show the offer again
        click(more, IdRes.idLockButton);
        assertFalse(UnlockActivity.discountMode);
        assertTrue(shown(root(open(home, UnlockActivity.class)), IdRes.idFullPriceImage));
    }

    @Test
    public void ownedPurchaseStoresProAndTurnsLocksIntoRatingStar() {
        // Session count 5 is high enough for the rating star. With count 0 the lock just
        // disappears (see startRestoresOwnedProAfterFiveSeconds).
        prefs().edit().putInt(PrefKeys.sessionCountKey, 5).commit();
        HomeActivity home = launch();
        click(home, IdRes.interactTab);
        click(tab(home, InteractFragment.class), IdRes.idLockButton);
        UnlockActivity unlock = open(home, UnlockActivity.class);

        // Marked owned only after the unlock screen is open, so the purchase started by the price
        // button is the step that finds it.
        a_2.setOwnedForTest(AppStrings.iapProductId, true);
        click(unlock, IdRes.idPriceButton);

        assertTrue(prefs().getBoolean(PrefKeys.purchasedProKey, false));
        assertTrue(unlock.isFinishing());
        assertEquals(AppStrings.advancedAvailableMessage, ShadowToast.getTextOfLatestToast());
        // Every tab that carries a lock button must switch it to the rating star drawable, not
        // just the tab the purchase started from.
        for (Class<? extends Fragment> type : new Class[] {MainScreen.class, InstructionsFragment.class,
                InteractFragment.class, MoreFragment.class}) {
            View lock = tab(home, type).findViewById(IdRes.idLockButton);
            assertEquals(View.VISIBLE, lock.getVisibility());
            assertEquals(DrawableIds.drawableRateStar,
                    shadowOf(((ImageButton) lock).getDrawable()).getCreatedFromResId());
        }
        // After the purchase, the same button opens the rate screen instead of the unlock screen.
        click(tab(home, MoreFragment.class), IdRes.idLockButton);
        assertStarted(home, RateActivity.class);
    }

    @Test
    public void startRestoresOwnedProAfterFiveSeconds() {
        // Owned before launch. The restore runs only after a 5 second delay, so checking at 4900
        // ms and again at 5100 ms brackets it.
        a_2.setOwnedForTest(AppStrings.iapProductId, true);
        HomeActivity home = launch();
        AppTestSupport.idle(4900);
        assertFalse(prefs().getBoolean(PrefKeys.purchasedProKey, false));

        AppTestSupport.idle(200);
        assertTrue(prefs().getBoolean(PrefKeys.purchasedProKey, false));
        // session count 0 is below the star's minimum: the lock just goes away
        assertEquals(View.GONE, tab(home, InstructionsFragment.class).findViewById(IdRes.idLockButton).getVisibility());
    }

    @Test
    public void startWithoutPurchaseStoresNothingAndSaysNothing() {
        launch();
        AppTestSupport.idle(5100);
        assertFalse(prefs().getBoolean(PrefKeys.purchasedProKey, false));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void remoteConfigDefaultsReachStoredSettings() {
        // The config fetch during launch writes its default values into the preferences, and they
        // are read back here without any further idle.
        launch();
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean(PrefKeys.showInstructionLinkKey, false));
        assertTrue(p.getBoolean(PrefKeys.toShowShareSwitchKey, false));
        assertEquals(4, p.getInt(PrefKeys.showSharingStarAfterKey, 0));
        assertTrue(p.getBoolean(PrefKeys.enableWhatsAppKey, false));
        assertFalse(p.getBoolean(PrefKeys.showShopKey, true));
        assertEquals("*", p.getString(PrefKeys.moreShowReviewUrlInKey, null));
        assertTrue(p.getBoolean(PrefKeys.showMoreNewBadgeKey, false));
        assertEquals("3,6", p.getString(PrefKeys.discountShowOnKey, null));
        assertFalse(p.getBoolean(PrefKeys.discountPopupEnableKey, true));

        // Dynamic interact rows use keys of the form interactlinkN_suffix. Row 9 is present with
        // an empty app-id list.
        assertEquals("*", p.getString("interactlink1_appids", null));
        assertTrue(p.getBoolean("interactlink1_showbadge", false));
        assertEquals("Sleep deeply tonight", p.getString("interactlink1_text", null));
        assertEquals("https://harborlane.example/apps/confidence", p.getString("interactlink2_url", null));
        assertEquals("", p.getString("interactlink9_appids", null));

        assertFalse(p.getBoolean(PrefKeys.shopUrlOverrideKey, true));
        assertTrue(p.getBoolean(PrefKeys.showShopNewBadgeKey, false));
    }

    @Test
    public void instructionsTabShowsBundledPageWithLockAndShare() {
        HomeActivity home = launch();
        click(home, IdRes.instructionsTab);
        View view = tab(home, InstructionsFragment.class);
        assertTrue(view.isShown());
        assertEquals("file:///android_asset/hypnoticInstruction.html",
                loaded(view.findViewById(IdRes.idInstructionsWebView)));

        click(view, IdRes.idLockButton);
        assertStarted(home, UnlockActivity.class);
        click(view, IdRes.idShareButton);
        assertStarted(home, ShareActivity.class);
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void instructionsTabShowsTabletPageOnLargeScreen() {
        HomeActivity home = launch();
        assertEquals("file:///android_asset/hypnoticInstruction-ipad.html",
                loaded(tab(home, InstructionsFragment.class).findViewById(IdRes.idInstructionsWebView)));
    }

    @Test
    public void moreTabShowsPageOnlineOrOfflineAndOpensLinksOutside() {
        HomeActivity home = launch();
        click(home, IdRes.moreTab);
        View view = tab(home, MoreFragment.class);
        assertTrue(view.isShown());
        WebView web = view.findViewById(IdRes.idMoreWebView);
        assertEquals(AppStrings.reviewUrl, loaded(web));

        // A true return means the WebView does not load the link itself; the app hands it to an
        // ACTION_VIEW intent instead.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://harborlane.example/apps/sleep"));
        assertView(home, "https://harborlane.example/apps/sleep");

        // Going offline takes effect only when the more tab loads again, hence leaving and
        // reopening it; the bundled asset page replaces the review URL.
        setOffline();
        click(home, IdRes.listenTab);
        click(home, IdRes.moreTab);
        assertEquals("file:///android_asset/default_EN.html", loaded(web));
    }

    @Test
    public void badgesShowAfterFiveSecondsAndHideOnceTabOpened() {
        // Stored before launch so the shop tab is laid out as shown.
        prefs().edit().putBoolean(PrefKeys.showShopKey, true).commit();
        HomeActivity home = launch();
        // the config fetch of the start turned the shop off; keep it on for the badge
        prefs().edit().putBoolean(PrefKeys.showShopKey, true).commit();
        // The badge views are created only once the 5 second delay has passed, so before that the
        // fields are still null.
        AppTestSupport.idle(4900);
        assertNull(home.moreBadge);
        assertNull(home.shopBadge);

        AppTestSupport.idle(200);
        assertEquals(View.VISIBLE, home.moreBadge.getVisibility());
        assertEquals(View.VISIBLE, home.shopBadge.getVisibility());

        // Opening a tab hides its badge as INVISIBLE, not GONE, and clears the stored flag so the
        // badge does not come back.
        click(home, IdRes.moreTab);
        assertEquals(View.INVISIBLE, home.moreBadge.getVisibility());
        assertFalse(prefs().getBoolean(PrefKeys.showMoreNewBadgeKey, true));
        click(home, IdRes.shopTab);
        assertEquals(View.INVISIBLE, home.shopBadge.getVisibility());
        assertFalse(prefs().getBoolean(PrefKeys.showShopNewBadgeKey, true));
        assertStarted(home, ShopActivity.class);
    }

    @Test
    public void badgesSeenForTheConfigVersionStayHidden() {
        // These values mark both badges as already seen for config version 1, so no badge view is
        // created even after the delay.
        prefs().edit().putBoolean("b4firebaseconfig1", true)
                .putInt(PrefKeys.lastMoreVersionKey, 1).putBoolean(PrefKeys.showMoreNewBadgeKey, false)
                .putInt(PrefKeys.lastShopVersionKey, 1).putBoolean(PrefKeys.showShopNewBadgeKey, false).commit();
        HomeActivity home = launch();
        AppTestSupport.idle(5100);
        assertFalse(prefs().getBoolean(PrefKeys.showMoreNewBadgeKey, true));
        assertFalse(prefs().getBoolean(PrefKeys.showShopNewBadgeKey, true));
        assertNull(home.moreBadge);
    }

    /** A dynamic row's view on the interact tab, e.g. row 1's "Badge". */
    private static View row(View interact, int n, String part) {
        // The id name is built by concatenation. For example, n = 2 and part "_RelativeLayout"
        // give "interact_screen_dynamic2_RelativeLayout".
        return interact.findViewById(interact.getResources().getIdentifier(
                "interact_screen_dynamic" + n + part, "id", AppStrings.packageName));
    }

    @Test
    public void interactTabLinksOpenTheirTargets() {
        HomeActivity home = launch();
        click(home, IdRes.interactTab);
        View view = tab(home, InteractFragment.class);
        assertTrue(view.isShown());
        click(view, IdRes.idFaqLayout);
        assertView(home, AppStrings.supportUrl);
        click(view, IdRes.idTermsLayout);
        assertView(home, AppStrings.termsUrl);
        click(view, IdRes.idPrivacyLayout);
        assertView(home, AppStrings.privacyUrl);
        click(view, IdRes.idInstructionsLayout);
        assertView(home, AppStrings.instructionsRedirectUrl);
        click(view, IdRes.idEmailShareLayout);
        assertEmailChooser(home);
        // no social app installed, and the config lists no app ids for the more-apps button
        for (int id : new int[] {IdRes.idMoreAppsButton, IdRes.idFacebookShareLayout, IdRes.idFacebookLikeLayout,
                IdRes.idTwitterShareLayout, IdRes.idTwitterFollowLayout, IdRes.idWhatsappShareLayout}) {
            assertFalse(shown(view, id));
        }

        // config rows: 1 with a new badge, 2 without one, 3 without app ids
        assertEquals("Sleep deeply tonight", text(row(view, 1, "TextView")));
        assertTrue(row(view, 1, "Badge").isShown());
        assertEquals("Build lasting confidence", text(row(view, 2, "TextView")));
        assertTrue(row(view, 2, "_RelativeLayout").isShown());
        assertFalse(row(view, 2, "Badge").isShown());
        assertFalse(row(view, 3, "_RelativeLayout").isShown());
        // Clicking a row opens its URL outside the app and also hides that row's badge.
        row(view, 1, "_RelativeLayout").performClick();
        assertView(home, "https://harborlane.example/apps/sleep");
        assertFalse(row(view, 1, "Badge").isShown());

        // the badge was seen for this version: it stays away when the tab is built again
        click(home, IdRes.interactTab);
        view = tab(home, InteractFragment.class);
        assertTrue(row(view, 1, "_RelativeLayout").isShown());
        assertFalse(row(view, 1, "Badge").isShown());
    }

    @Test
    public void appIdListsAndSwitchesDecideInteractRowsAndMorePage() {
        HomeActivity home = launch();
        // Installed after launch but before the interact tab is opened, and the share rows on that
        // tab come out shown.
        installSocialApps();
        // A comma-and-space separated list that contains this app's package. A row or page whose
        // list contains it is shown (row 3); a list naming only another app hides it (row 4).
        String lists = "com.other.app, " + AppStrings.packageName;
        // Twitter is switched off even though its app is installed, and the instructions link is
        // switched off, so those rows stay hidden.
        prefs().edit().putBoolean(PrefKeys.enableTwitterKey, false).putBoolean(PrefKeys.showInstructionLinkKey, false)
                .putString(PrefKeys.moreShowReviewUrlInKey, "com.other.app")
                .putString("interactlink3_appids", lists).putString("interactlink3_text", "Row three")
                .putString("interactlink3_url", "https://harborlane.example/three")
                .putString("interactlink4_appids", "com.other.app").putString("interactlink4_text", "Row four").commit();
        click(home, IdRes.interactTab);
        View view = tab(home, InteractFragment.class);

        assertTrue(shown(view, IdRes.idFacebookShareLayout) && shown(view, IdRes.idFacebookLikeLayout));
        assertTrue(shown(view, IdRes.idWhatsappShareLayout));
        assertFalse(shown(view, IdRes.idTwitterShareLayout) || shown(view, IdRes.idTwitterFollowLayout));
        assertFalse(shown(view, IdRes.idInstructionsLayout));
        assertTrue(shown(view, IdRes.idMoreAppsButton));
        assertEquals("Row three", text(row(view, 3, "TextView")));
        assertFalse(row(view, 4, "_RelativeLayout").isShown());

        click(view, IdRes.idFacebookShareLayout);
        Intent share = next(home);
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals(AppStrings.shareAppMessage, share.getStringExtra(Intent.EXTRA_TEXT));
        click(view, IdRes.idFacebookLikeLayout);
        assertView(home, "https://www.facebook.com/exampleapps");
        row(view, 3, "_RelativeLayout").performClick();
        assertView(home, "https://harborlane.example/three");
        click(view, IdRes.idMoreAppsButton);
        assertView(home, AppStrings.marketSearchUrl);

        // With the review list naming only another app, the more tab loads lawOfAttractionUrl.
        // Once the list includes this package, a reload of the tab shows the review URL again.
        click(home, IdRes.moreTab);
        WebView more = tab(home, MoreFragment.class).findViewById(IdRes.idMoreWebView);
        assertEquals(AppStrings.lawOfAttractionUrl, loaded(more));
        prefs().edit().putString(PrefKeys.moreShowReviewUrlInKey, lists).commit();
        click(home, IdRes.listenTab);
        click(home, IdRes.moreTab);
        assertEquals(AppStrings.reviewUrl, loaded(more));
    }

    @Test
    public void storeLinksFallBackToWebPageWithoutStoreApp() {
        String moreApps = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
        String details = "https://play.google.com/store/apps/details?id=" + AppStrings.packageName;
        for (String url : new String[] {moreApps, details}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "com.example.browser";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Pro with session count 5 turns the lock button into the rating star, which leads to the
        // rate screen below.
        prefs().edit().putBoolean(PrefKeys.purchasedProKey, true).putInt(PrefKeys.sessionCountKey, 5).commit();
        HomeActivity home = launch();
        // Written after launch because the config fetch at start would otherwise overwrite it.
        prefs().edit().putString(PrefKeys.moreShowReviewUrlInKey, "com.other.app").commit();
        click(home, IdRes.interactTab);
        View view = tab(home, InteractFragment.class);
        click(view, IdRes.idMoreAppsButton);
        assertView(home, moreApps);

        click(view, IdRes.idLockButton);
        RateActivity rate = open(home, RateActivity.class);
        click(rate, IdRes.rateYesButton);
        click(rate, IdRes.rateNowButton);
        assertView(rate, details);
    }

    /** Opens the shop from its tab, shown when show_shop is stored before the start. */
    private static ShopActivity openShop() {
        prefs().edit().putBoolean(PrefKeys.showShopKey, true).commit();
        HomeActivity home = launch();
        // When the shop tab is shown, the instructions tab is hidden.
        assertTrue(shown(root(home), IdRes.shopTab));
        assertFalse(shown(root(home), IdRes.instructionsTab));
        click(home, IdRes.shopTab);
        return open(home, ShopActivity.class);
    }

    @Test
    public void shopScreenBrowsesStoresChoicesAndCloses() {
        ShopActivity shop = openShop();
        View screen = root(shop);
        WebView web = shop.findViewById(IdRes.shopWebView);
        assertEquals(AppStrings.wealthOptinUrl, loaded(web));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The opt-in and no-thanks query URLs return false, so the WebView still loads them, and
        // they set their stored flags. A URL on another host returns true and goes out as
        // ACTION_VIEW.
        assertFalse(client.shouldOverrideUrlLoading(web, AppStrings.wealthOptinUrl + "?formsubmit=1"));
        assertTrue(prefs().getBoolean(PrefKeys.optInKey, false));
        assertFalse(client.shouldOverrideUrlLoading(web, AppStrings.wealthOptinUrl + "?nothanks=1"));
        assertTrue(prefs().getBoolean(PrefKeys.noThanksKey, false));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.harborlane.example/book?ext=1"));
        assertView(shop, "https://shop.harborlane.example/book?ext=1");

        // a link followed inside the shop: back is offered, forward not yet
        shadowOf(web).pushEntryToHistory(AppStrings.wealthOptinUrl);
        shadowOf(web).pushEntryToHistory(AppStrings.wealthShopUrl);
        // onPageFinished sets the buttons from the shadow history. Two entries, positioned on the
        // second, give back enabled, forward disabled and the loading indicator hidden.
        client.onPageFinished(web, AppStrings.wealthShopUrl);
        assertTrue(shown(screen, IdRes.shopBackButton) && shown(screen, IdRes.shopForwardButtonDisabled));
        assertFalse(shown(screen, IdRes.shopBackButtonDisabled) || shown(screen, IdRes.shopForwardButton));
        assertFalse(shown(screen, IdRes.shopLoadingIndicator));
        click(screen, IdRes.shopBackButton);
        // After goBack the history sits on its first entry, so the enabled and disabled pairs
        // swap.
        client.onPageFinished(web, AppStrings.wealthOptinUrl);
        assertTrue(shown(screen, IdRes.shopBackButtonDisabled) && shown(screen, IdRes.shopForwardButton));
        click(screen, IdRes.shopForwardButton);
        click(screen, IdRes.shopReloadButton);
        // Each of the back, forward and reload buttons calls its WebView method exactly once.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        click(screen, IdRes.shopCloseButton);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void shopPageFollowsOptInOverrideAndNetwork() {
        // The page choice goes by precedence. Opt-in gives wealthShopUrl, the override flag then
        // takes over with shopUrl, and offline overrides both with the bundled page.
        prefs().edit().putBoolean(PrefKeys.optInKey, true).commit();
        Intent intent = openShop().getIntent();
        assertEquals(AppStrings.wealthShopUrl, shopPage(intent));
        prefs().edit().putBoolean(PrefKeys.shopUrlOverrideKey, true).commit();
        assertEquals(AppStrings.shopUrl, shopPage(intent));
        setOffline();
        assertEquals("file:///android_asset/default_EN.html", shopPage(intent));
    }

    /**
     * Builds a fresh ShopActivity from the same intent, so each call picks its page from the
     * preferences as they stand at creation.
     */
    private static String shopPage(Intent intent) {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        return loaded(shop.findViewById(IdRes.shopWebView));
    }

    /** A pro user's rating star (the lock button of the more tab) opens the rate screen. */
    private static RateActivity openRate(HomeActivity home) {
        click(home, IdRes.moreTab);
        click(tab(home, MoreFragment.class), IdRes.idLockButton);
        return open(home, RateActivity.class);
    }

    private static HomeActivity launchPro() {
        // Pro with session count 5 shows the rating star instead of the lock.
        prefs().edit().putBoolean(PrefKeys.purchasedProKey, true).putInt(PrefKeys.sessionCountKey, 5).commit();
        return launch();
    }

    @Test
    public void rateScreenYesAsksForStoreRating() {
        RateActivity rate = openRate(launchPro());
        View screen = root(rate);
        click(screen, IdRes.rateYesButton);
        // Yes replaces the screen's texts with the rating question and its two buttons.
        assertEquals(Arrays.asList("How about rating it?", "Sure", "Maybe Later"), AppTestSupport.visibleTexts(screen));

        click(screen, IdRes.rateNowButton);
        assertView(rate, "market://details?id=" + AppStrings.packageName);
        // After the store link has been opened, the screen finishes within 2000 ms.
        AppTestSupport.idle(2000);
        assertTrue(rate.isFinishing());
    }

    @Test
    public void rateScreenNoThanksAndClosesAsDoesMaybeLater() {
        HomeActivity home = launchPro();
        RateActivity rate = openRate(home);
        View screen = root(rate);
        click(screen, IdRes.rateNoButton);
        // No shows the negative message, stores the enjoy-app-no flag, and finishes between 2000
        // and 3000 ms later, as the two idle steps show.
        assertEquals(Arrays.asList(Html.fromHtml(AppStrings.negativeReviewMessage).toString()),
                AppTestSupport.visibleTexts(screen));
        assertTrue(prefs().getBoolean(PrefKeys.enjoyAppNoKey, false));
        AppTestSupport.idle(2000);
        assertFalse(rate.isFinishing());
        AppTestSupport.idle(1000);
        assertTrue(rate.isFinishing());

        // The same home screen can open the rate screen again. There, Maybe Later finishes it at
        // once.
        rate = openRate(home);
        click(rate, IdRes.rateYesButton);
        click(rate, IdRes.rateLaterButton);
        assertTrue(rate.isFinishing());
    }

    @Test
    public void shareScreenOffersInstalledEnabledAppsAndEmail() {
        HomeActivity home = launch();
        // WhatsApp is switched off after launch, so the start's config fetch cannot turn it back
        // on.
        prefs().edit().putBoolean(PrefKeys.enableWhatsAppKey, false).commit();
        click(home, IdRes.moreTab);
        click(tab(home, MoreFragment.class), IdRes.idShareButton);
        Intent intent = next(home);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        View screen = root(share);
        // With no social app installed, every social button is hidden, while email still works.
        for (int id : new int[] {IdRes.facebookShareButton, IdRes.facebookLikeButton, IdRes.twitterShareButton,
                IdRes.whatsAppShareButton}) {
            assertFalse(shown(screen, id));
        }
        click(screen, IdRes.emailShareButton);
        assertEmailChooser(share);

        installSocialApps();
        // Rebuilt from the same intent after installing the apps. Facebook and Twitter now show,
        // but WhatsApp stays hidden because its switch is off.
        share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        screen = root(share);
        assertTrue(shown(screen, IdRes.facebookShareButton) && shown(screen, IdRes.facebookLikeButton));
        assertTrue(shown(screen, IdRes.twitterShareButton));
        assertFalse(shown(screen, IdRes.whatsAppShareButton));
        click(screen, IdRes.twitterShareButton);
        assertEquals("com.twitter.android", next(share).getPackage());

        click(screen, IdRes.shareCloseButton);
        assertTrue(share.isFinishing());
    }

    private static AnalyticsBridgeApi.UserProperty property(String origin, String name, String value) {
        AnalyticsBridgeApi.UserProperty property = new AnalyticsBridgeApi.UserProperty();
        property.origin = origin;
        property.name = name;
        property.value = value;
        return property;
    }

    @Test
    public void analyticsBridgePassesValidEventsAndPropertiesToMeasurementClient() {
        // A subscriber that ignores every subscription, which is enough for the bridge to be
        // created.
        Subscriber registry = new Subscriber() {
            @Override
            public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
            }
        };
        AnalyticsBridgeApi bridge = AnalyticsBridge.getInstance(new FirebaseApp(null),
                RuntimeEnvironment.getApplication(), registry);
        // A second getInstance call returns the same bridge object.
        assertSame(bridge, AnalyticsBridge.getInstance(new FirebaseApp(null), RuntimeEnvironment.getApplication(), registry));

        List<String> fiam = new ArrayList<>();
        List<String> clx = new ArrayList<>();
        // Only the first registration for "fiam" and the one for "clx" return a handle. A second
        // "fiam" registration and the "ads" origin both return null.
        assertNotNull(bridge.registerListener("fiam", (origin, name, params) -> fiam.add(name)));
        assertNull(bridge.registerListener("fiam", (origin, name, params) -> fiam.add("again " + name)));
        assertNull(bridge.registerListener("ads", (origin, name, params) -> fiam.add("ads " + name)));
        assertNotNull(bridge.registerListener("clx",
                (origin, name, params) -> clx.add(name + " from " + params.getString("event_origin"))));

        // Of the six events, only level_up reaches the fiam listener. The clx listener gets
        // level_up and clx_crash, each tagged with its event_origin. The events with a bad
        // parameter key, firebase_campaign, clx_crash from fiam, and the web origin reach neither
        // listener.
        Bundle params = new Bundle();
        params.putString("level", "3");
        bridge.logEvent("app", "level_up", params);
        bridge.logEvent("clx", "clx_crash", null);
        Bundle badParams = new Bundle();
        badParams.putString("bad key", "x");
        bridge.logEvent("app", "with_bad_param", badParams);
        bridge.logEvent("app", "firebase_campaign", null);
        bridge.logEvent("fiam", "clx_crash", null);
        bridge.logEvent("web", "visit", null);
        assertEquals(Arrays.asList("level_up"), fiam);
        assertEquals(Arrays.asList("level_up from app", "clx_crash from clx"), clx);

        // Only plan=pro is kept. The 101-character value and the web-origin property are not
        // stored, and clearing plan leaves the properties empty.
        bridge.setUserProperty(property("app", "plan", "pro"));
        bridge.setUserProperty(property("app", "note", new String(new char[101]).replace('\0', 'x')));
        bridge.setUserProperty(property("web", "theme", "dark"));
        assertEquals(Collections.singletonMap("plan", "pro"), bridge.getUserProperties(false));
        assertEquals("pro", bridge.getConditionalUserProperties("app", "plan").get(0).value);
        bridge.clearConditionalUserProperty("app", "plan", new Bundle());
        assertTrue(bridge.getUserProperties(false).isEmpty());
    }
}
