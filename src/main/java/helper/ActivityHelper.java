package helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.elneria.lawofattraction.App;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.iap.AppStrings;
import app.iap.PrefKeys;

/**
 * Small static helpers shared by the screens: analytics, connectivity and installed-app checks,
 * share intents, opt-in flags, delay labels and the background audio files.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /** Logs an analytics event without parameters. */
    public static void logEvent(Context context, String name) {
        FirebaseAnalytics.getInstance(context).logEvent(name, null);
    }

    /** Makes the analytics instance ready before the first event. */
    public static void initAnalytics(Context context) {
        FirebaseAnalytics.getInstance(context);
    }

    /** Setup of the main screen: analytics. */
    public static void init(Activity activity) {
        initAnalytics(activity);
    }

    /** Setup of the secondary screens (rate, share, shop): analytics. */
    public static void setupActivity(Activity activity) {
        initAnalytics(activity);
    }

    /** Whether the active network is connected. */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Same as isOnline. */
    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    /** Whether the package is installed. */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Same as isAppInstalled. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * The delay picker's label for a stored value n of 1 to 8, e.g. 3 gives "3 hours". Any other
     * value, such as 0 when nothing was picked yet, shows as its digits.
     */
    public static String formatDelay(int hours) {
        String[] labels = {AppStrings.oneHour, AppStrings.twoHours, AppStrings.threeHours, AppStrings.fourHours,
                AppStrings.fiveHours, AppStrings.sixHours, AppStrings.sevenHours, AppStrings.eightHours};
        return hours >= 1 && hours <= labels.length ? labels[hours - 1] : String.valueOf(hours);
    }

    /** Same as formatDelay. */
    public static String formatMinutes(int hours) {
        return formatDelay(hours);
    }

    /** Whether this app's id is one of the comma-separated ids (entries are trimmed). */
    public static boolean isBundleIdAvailable(String ids) {
        for (String id : ids.split(",")) {
            if (id.trim().equals(AppStrings.packageName)) {
                return true;
            }
        }
        return false;
    }

    /** Same as isBundleIdAvailable: the list names the apps excluded. */
    public static boolean isExcluded(String ids) {
        return isBundleIdAvailable(ids);
    }

    public static void shareOnFacebook(Context context) {
        share(context, "com.facebook.katana", AppStrings.shareAppMessage);
    }

    public static void shareOnTwitter(Context context) {
        share(context, "com.twitter.android", AppStrings.shareTweetText);
    }

    public static void shareOnWhatsApp(Context context) {
        share(context, "com.whatsapp", AppStrings.shareAppMessage);
    }

    /** Sends text to the app of packageName; a toast tells the user when that app can't take it. */
    private static void share(Context context, String packageName, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, AppStrings.genericErrorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /** True until the user has either opted in or said no thanks. */
    public static boolean shouldShowOptIn(Context context) {
        SharedPreferences preferences = App.getAppPreferences();
        return !preferences.getBoolean(PrefKeys.optInKey, false) && !preferences.getBoolean(PrefKeys.noThanksKey, false);
    }

    /** Stores true under key. */
    public static void setPreferenceFlag(Context context, String key) {
        App.getAppPreferences().edit().putBoolean(key, true).apply();
    }

    /** The bundled audio file of a background title, or null (e.g. for "None"). */
    public static String getAudioPath(String backgroundTitle) {
        if (AppStrings.pureEmbraceTitle.equals(backgroundTitle)) return PrefKeys.pureEmbraceAudioFile;
        if (AppStrings.lettingGoTitle.equals(backgroundTitle)) return PrefKeys.lettingGoAudioFile;
        if (AppStrings.adriftTitle.equals(backgroundTitle)) return PrefKeys.adriftAudioFile;
        if (AppStrings.floatingTitle.equals(backgroundTitle)) return PrefKeys.floatingAudioFile;
        if (AppStrings.brookTitle.equals(backgroundTitle)) return PrefKeys.brookAudioFile;
        if (AppStrings.beachTitle.equals(backgroundTitle)) return PrefKeys.beachAudioFile;
        if (AppStrings.rainTitle.equals(backgroundTitle)) return PrefKeys.rainAudioFile;
        return null;
    }

    /** Whether wired headphones or a Bluetooth (A2DP) audio output is connected. */
    public static boolean isHeadphonesConnected(AudioManager audioManager) {
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                return true;
            }
        }
        return false;
    }
}
