/*
 * Collects SharedPreferences key strings, bundled audio file names, integer codes and numeric
 * tuning constants as static fields. The delay picker, for one, reads backgroundDelayPickerKey
 * from the activity's private preferences. Keys are plain strings, so renaming one makes the
 * setting read as unset until a value is written under the new name. Data stored under the old key
 * is left in place.
 */
package app.iap;

public abstract class PrefKeys {

    public static String sessionCountKey = "Session Count";

    public static String instructionsOnKey = "Instructions_On";

    public static String awakenOnKey = "Awaken_On";

    public static String backgroundMusicKey = "Background_Music";

    /**
     * Stores the delay picker position, from 1 to 8. The picker treats a stored 0 as no saved
     * value.
     */
    public static String backgroundDelayPickerKey = "Background_Delay_Picker";

    public static String backgroundDelayNameKey = "Background_Delay_Name";

    public static String backgroundDelayKey = "Background_Delay";

    public static String inductionMusicKey = "Induction_Music";

    public static String inductionValueKey = "induction_val";

    public static String hypnoticEnabledKey = "Hypnotic_Enabled";

    public static String voiceLoopKey = "Voice_Loop";

    public static String repeatInductionKey = "Repeat_Induction";

    public static String voiceVolumeKey = "Voice_volume";

    public static String backgroundVolumeKey = "Background_volume";

    public static String hypnoticVolumeKey = "Hypnotic_volume";

    public static String purchasedProKey = "Purchased_Pro";

    public static String shopUrlOverrideKey = "shopurloverride";

    public static String noThanksKey = "nothanks";

    public static String optInKey = "optin";

    public static String showShopKey = "show_shop";

    public static String moreVersionKey = "moreversion";

    public static String lastMoreVersionKey = "lastmoreversion";

    public static String showMoreNewBadgeKey = "showmorenewbadge";

    public static String showMoreSaleBadgeKey = "showmoresalebadge";

    public static String lastShopVersionKey = "lastshopversion";

    public static String showShopNewBadgeKey = "showshopnewbadge";

    public static String applyInstructionsKey = "Apply_Instructions";

    public static String showColoredIconsKey = "showcoloredicons";

    /**
     * Audio track file names, each a bare m4a file name with no folder part.
     */
    public static String inductionAAudioFile = "induction_a.m4a";

    public static String inductionBAudioFile = "induction_b.m4a";

    public static String adriftAudioFile = "adrift.m4a";

    public static String awakenAudioFile = "awaken.m4a";

    public static String floatingAudioFile = "floating.m4a";

    public static String brookAudioFile = "brook.m4a";

    public static String hypnoticSessionAudioFile = "hypnotic_session.m4a";

    public static String hypnoticBoosterAudioFile = "hypnotic_booster.m4a";

    public static String rainAudioFile = "rain.m4a";

    public static String beachAudioFile = "beach.m4a";

    public static String instructionsAudioFile = "instructions.m4a";

    public static String lettingGoAudioFile = "letting_go.m4a";

    public static String pureEmbraceAudioFile = "pure_embrace.m4a";

    public static String moreShowReviewUrlInKey = "more_show_review_url_in";

    /**
     * The integer codes from notificationId to awakenTimingCode all differ from one another, so
     * any two can be told apart when compared.
     */
    public static int notificationId = 444;

    public static int awakenCode = 851;

    public static int awakenSwitchCode = 185;

    public static int awakenLoopCode = 85;

    public static int instructionsCode = 84;

    public static int repeatInductionCode = 86;

    public static int infiniteLoopCode = 87;

    public static int delayEndingCode = 50;

    public static int delayEndingLoopCode = 91;

    public static int inductionCode = 90;

    public static int code122 = 122;

    public static int playCountCode = 89;

    public static int previewCode = 88;

    public static int awakenTimingCode = 92;

    /**
     * A SimpleDateFormat-style pattern: two-digit day and month and a four-digit year, separated
     * by hyphens.
     */
    public static String dateFormatPattern = "dd-MM-yyyy";

    public static String awakenAfterEndingKey = "awaken_after_ending";

    /**
     * Keys for the rating, sharing and offer prompts.
     */
    public static String inAppReviewEnableKey = "inapp_review_enable";

    public static String enjoyAppNoKey = "enjoyapp_no";

    public static String ratingPopupEnableKey = "rating_popup_enable";

    public static String ratingPopupShowOnKey = "rating_popup_show_on";

    public static String askInAppReviewAfterKey = "ask_inapp_review_after";

    public static String showSharingStarAfterKey = "showsharingstarafter";

    public static String showSharingStripEveryKey = "showsharingstripevery";

    public static String toShowShareStripKey = "toshowsharestrip";

    public static String toShowUnlockPopupKey = "toshowunlockpopup";

    public static String shareStripEnabledKey = "sharestripenabled";

    public static String toShowShareSwitchKey = "toshowshareswitch";

    public static String discountPopupEnableKey = "discountpopup_enable";

    public static String discountShowOnKey = "discount_show_on";

    public static String showInstructionLinkKey = "showinstructionlink";

    public static String unlockShowOnStartupKey = "unlock_showonstartup";

    /**
     * Unitless multipliers. fadeInCurve, fadeOutCurve and scaleTwo all hold 2.0.
     */
    public static float smallScale = 0.3f;

    public static float fadeInCurve = 2.0f;

    public static float fractionScale = 0.4f;

    public static float unitScale = 1f;

    public static float fadeOutCurve = 2.0f;

    public static float mediumScale = 3.0f;

    public static float scaleTwelve = 12f;

    public static float scaleTwo = 2.0f;

    public static String enableFbKey = "enable_fb";

    public static String enableTwitterKey = "enable_twitter";

    public static String enableWhatsAppKey = "enable_whatsapp";

    /**
     * Background preview fades: lengths in seconds, timer step in milliseconds.
     */
    public static float fadeInDuration = 3.0f;

    public static float fadeOutDuration = 10.0f;

    /**
     * With a 100 ms step, a 3-second fade-in takes 30 ticks and a 10-second fade-out takes 100.
     * Halving the step doubles the tick count.
     */
    public static int fadeInterval = 100;
}
