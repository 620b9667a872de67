/*
 * Holds the app's user-facing text, product identifiers, web addresses and a few counters as
 * public static fields that other classes read directly, such as the delay picker and the
 * notification factory. Two static helpers log a warning and convert density-independent values to
 * pixels. Static initializers run in the order the fields are written, so a field may build on one
 * declared above it, as wealthShopUrl does with shopUrl. Several texts contain HTML markup and
 * read correctly only in views that render it. The rest are plain strings.
 */
package app.iap;

import android.content.Context;
import android.util.Log;

public abstract class AppStrings {

    /**
     * Text for purchase outcomes: no past purchase of the item found, advanced features now
     * unlocked, or an unspecified error.
     */
    public static String notPurchasedMessage = "Oops, you have not purchased this item in the past.";

    public static String advancedAvailableMessage = "The advanced features are now available!";

    public static String genericErrorMessage = "Some error occurred. Please try again later.";

    /**
     * Used as the log tag in logWarning and as the content title in the notification factory, so
     * changing it changes both.
     */
    public static String attractionName = "Attraction";

    /**
     * Each product identifier is the packageName value followed by a dot and a suffix. It is
     * written out rather than built from that field, so a package rename means editing all three
     * together.
     */
    public static String iapProductId = "com.elneria.lawofattraction.iap";

    public static String dealProductId = "com.elneria.lawofattraction.deal";

    /**
     * Neither has an initializer, so both start at the int default of 0, while the two counts
     * below start at 1.
     */
    public static int zeroCount;

    public static int unsetCount;

    public static int defaultLoopCount = 1;

    public static int defaultRepeatCount = 1;

    /**
     * Tab and section titles. Upper-case forms such as backgroundLabel and voiceLabel are separate
     * fields, so a title and its capitalised label must be changed independently.
     */
    public static String interactTitle = "Interact";

    public static String settingsTitle = "Settings";

    public static String moreTitle = "More";

    /**
     * Toggle texts. ON/OFF and ENABLED/DISABLED are two separate pairs, each written in capitals.
     */
    public static String onLabel = "ON";

    public static String offLabel = "OFF";

    public static String disabledLabel = "DISABLED";

    public static String enabledLabel = "ENABLED";

    public static String backgroundTitle = "Background";

    public static String inductionTitle = "Induction";

    public static String lettingGoTitle = "Letting Go";

    public static String pureEmbraceTitle = "Pure Embrace";

    public static String tensionReleaseTitle = "Tension Release";

    public static String adriftTitle = "Adrift";

    public static String brookTitle = "Brook";

    public static String beachTitle = "Beach";

    public static String instructionsTitle = "Instructions";

    public static String rainTitle = "Rain";

    public static String relaxingColorTitle = "Relaxing Color";

    public static String floatingTitle = "Floating";

    /**
     * Menu entries for social, store and support links. The addresses they lead to are kept in the
     * URL fields further down.
     */
    public static String likeUsOnFacebookLabel = "Like Us on Facebook";

    public static String shareOnFacebookLabel = "Share on Facebook";

    public static String audioInstructionsLabel = "Audio Instructions";

    public static String followUsOnTwitterLabel = "Follow Us on Twitter";

    public static String shareOnTwitterLabel = "Share on Twitter";

    public static String moreHypnosisAppsLabel = "More Hypnosis Apps";

    public static String backgroundLabel = "BACKGROUND";

    public static String voiceLabel = "VOICE";

    public static String justForYouLabel = "Just for You";

    public static String hearFromYouLabel = "We Want to Hear from You";

    public static String shopLabel = "Shop";

    public static String restorePurchaseLabel = "Restore In-App Purchase";

    public static String shareWithFriendsLabel = "Share with Your Friends";

    public static String sendFeedbackLabel = "Send Feedback";

    public static String supportFaqsLabel = "Support & FAQs";

    public static String termsLabel = "Terms & Conditions";

    public static String okLabel = "OK";

    public static String cancelLabel = "Cancel";

    public static String loopLabel = "Loop";

    public static String noneLabel = "None";

    /**
     * Choices for when the awaken audio plays relative to the delayed ending. The wording matches
     * awakenAfterDelayDescription and awakenBeforeDelayDescription, which explain them.
     */
    public static String awakenAtEndLabel = "Awaken at End";

    public static String awakenBeforeDelayLabel = "Awaken before Delay Ending";

    public static String awakenAfterDelayLabel = "Awaken after Delay Ending";

    public static String sureLabel = "Sure";

    public static String maybeLaterLabel = "Maybe Later";

    public static String yesLabel = "Yes";

    public static String noLabel = "No";

    public static String shareOnWhatsAppLabel = "Share on WhatsApp";

    public static String instructionsForUseLabel = "Instructions for Use";

    public static String rateNowLabel = "Yes, Rate It Now!";

    /**
     * Uses an HTML non-breaking-space entity instead of a plain space, so it displays as intended
     * only where HTML is rendered.
     */
    public static String learnMoreLabel = "Learn&nbsp;more...";

    public static String enjoyingAppPrompt = "Enjoying this app?";

    public static String ratingPrompt = "How about rating it?";

    /**
     * Contains HTML line-break tags and typographic apostrophes. Shown as plain text, the tags
     * would appear literally.
     */
    public static String negativeReviewMessage = "We’re sorry to hear that.<br /><br />We’ll try to do better in the future.";

    public static String playCountLabel = "Play Count";

    public static String delayEndingLabel = "Delay Ending";

    /**
     * Notices for settings that take effect only after starting over. Each names one setting, and
     * settingChangeMessage further down is the generic form.
     */
    public static String awakenAtEndChangeMessage = "Changing the Awaken at End setting during playback requires starting over.";

    public static String delayEndingChangeMessage = "Changing the Delay Ending setting during playback requires starting over.";

    public static String playCountChangeMessage = "Changing the Play Count setting during playback requires starting over.";

    public static String inductionChangeMessage = "Changing the Induction setting during playback requires starting over.";

    public static String repeatInductionChangeMessage = "Changing the Repeat Induction setting during playback requires starting over.";

    /**
     * These three texts describe options that exclude each other: Loop cannot be on together with
     * Awaken at End or Delay Ending, and turning one side on turns the other off.
     */
    public static String awakenAtEndLoopWarning = "In order to enable Awaken at End, the Loop setting will be disabled.";

    public static String delayEndingLoopWarning = "In order to enable the Delay Ending feature, the Loop setting will be disabled.";

    public static String headphonesRequiredTitle = "Headphones Required";

    public static String headphonesRequiredMessage = "To obtain the benefits of the Hypnotic Booster, you must listen with headphones.";

    public static String loopSettingWarning = "In order to use the Loop setting, the Awaken at End and Delay Ending settings will be disabled.";

    public static String privacyPolicyLabel = "Privacy Policy";

    public static String shareViaEmailLabel = "Share via Email";

    /**
     * Redirect and information page addresses opened from menu entries. Each is a complete
     * absolute address, not a path relative to another field.
     */
    public static String instructionsRedirectUrl = "https://harborlane.example/redirect-instructions";

    public static String feedbackRedirectUrl = "https://harborlane.example/redirect-feedback";

    public static String boosterRedirectUrl = "https://harborlane.example/redirect-booster";

    public static String supportUrl = "https://support.harborlane.example";

    public static String lawOfAttractionUrl = "https://harborlane.example/moregp2/lawofattraction.html";

    public static String reviewUrl = "https://harborlane.example/moregp2/review.html";

    public static String shareViaEmailTitle = "Share via Email";

    public static String shareViaEmailOption = "Share via Email";

    public static String sharingPromptTitle = "Sharing Prompt";

    public static String sharingPromptMessage = "Receive prompts to share your success with your friends.";

    public static String shareOnFacebookTitle = "Share on Facebook";

    public static String shareOnTwitterTitle = "Share on Twitter";

    public static String shareOnWhatsAppTitle = "Share on WhatsApp";

    /**
     * Share texts per channel. The message and tweet forms carry the link inline as plain text,
     * while shareHtmlText wraps the same link in an anchor tag.
     */
    public static String shareAppMessage = "I'm using the law of attraction with a great hypnosis app from Harbor Lane Studio! Check it out! https://hls.example/ip6";

    public static String shareAppText = "Check out this great hypnosis app!";

    public static String shareHtmlText = "I'm using the law of attraction with a great hypnosis app from Harbor Lane Studio! Check it out! <a href =https://hls.example/ip6 > https://hls.example/ip6 </a>";

    public static String shareTweetText = "I'm using the law of attraction with an app from @HarborLaneStudio! Check it out! https://hls.example/ip6";

    public static String lawOfAttractionAppUrl = "https://harborlane.example/app/law-of-attraction-hypnosis/";

    public static String rewindToBeginningLabel = "Rewind to Beginning";

    public static String privacyUrl = "https://harborlane.example/privacy";

    public static String termsUrl = "https://harborlane.example/terms/";

    /**
     * Picker captions. The eight hour strings are set, in order, as the displayed values of the
     * delay picker, so oneHour appears at picker value 1 and eightHours at 8.
     */
    public static String hoursEllipsisLabel = "Hours…";

    public static String oneHour = "1 hour";

    public static String twoHours = "2 hours";

    public static String threeHours = "3 hours";

    public static String fourHours = "4 hours";

    public static String fiveHours = "5 hours";

    public static String sixHours = "6 hours";

    public static String sevenHours = "7 hours";

    public static String eightHours = "8 hours";

    public static String fiveMinutes = "5 minutes";

    public static String tenMinutes = "10 minutes";

    public static String twentyMinutes = "20 minutes";

    public static String thirtyMinutes = "30 minutes";

    public static String pickerValueOne = "1";

    public static String pickerValueTwo = "2";

    public static String pickerValueThree = "3";

    public static String lifetimeAccessTitle = "Lifetime Access";

    public static String hypnoticBoosterTitle = "Hypnotic Booster";

    public static String hypnoticBoosterDescription = "A powerful feature that adjusts your brainwave frequency to make you more receptive to hypnosis — achieve your goals even faster!";

    public static String inductionDescription = "The induction is the relaxing portion at the beginning designed to help you enter a hypnotic trance.";

    public static String awakenEnabledDescription = "When enabled, a brief audio will play instructing you to awaken out of the hypnotic trance. Disable when you wish to transition directly into sleep, such as at bedtime.";

    public static String delayEndingEnabledHeader = "WHEN DELAY ENDING IS ENABLED…";

    public static String awakenAfterDelayDescription = "The Awaken at End audio will play after any Delay Ending background audio.";

    public static String awakenBeforeDelayDescription = "The Awaken at End audio will play before any Delay Ending background audio.";

    public static String audioInstructionsChangeMessage = "Changing the Audio Instructions setting during playback requires starting over.";

    public static String continueBackgroundHint = "Continue playing background sounds for the specified amount of time after the voice audio ends.";

    public static String settingChangeMessage = "Changing this setting during playback requires starting over.";

    public static String previewChangeMessage = "Previewing a background sound during playback requires starting over.";

    public static String audioStateTitle = "Audio state";

    public static String increaseVolumeMessage = "Increase the volume using the button on the side of your device.";

    public static String lowVolumeTitle = "Low System Volume Detected";

    public static String voiceLoopMessage = "VOICE IS SET TO LOOP";

    public static String offerConfirmMessage = "Are you sure you don't want this one-time offer?";

    public static String acceptOfferLabel = "I do want the offer!";

    public static String declineOfferLabel = "I don't want to save";

    public static String lifetimeAccessFormat = "Lifetime Access for %@";

    public static String wealthCategory = "wealth";

    public static String hypnoticBoosterUpperLabel = "HYPNOTIC BOOSTER";

    public static String repeatInductionTitle = "Repeat Induction";

    /**
     * Also used as the notification channel id. Channels are keyed by id, so a different value
     * registers a new channel instead of renaming the existing one.
     */
    public static String packageName = "com.elneria.lawofattraction";

    public static String languageCode = "EN";

    public static String shopUrl = "https://shop.harborlane.example";

    /**
     * Built by concatenation during class initialization. shopUrl is declared above, so it is
     * already set here, and assigning shopUrl later does not update this value.
     */
    public static String wealthShopUrl = shopUrl + "/product-category/wealth-abundance/";

    /**
     * A market-scheme search URI. The publisher name sits in escaped double quotes, with plus
     * signs in place of spaces.
     */
    public static String marketSearchUrl = "market://search?q=pub:\"Harbor+Lane+Studio\"";

    public static String wealthOptinUrl = "https://harborlane.example/shop-optin/gp/index-wealth.html";

    /**
     * Logs at warning level, using attractionName as the tag.
     */
    public static void logWarning(String warningMessage) {
        Log.w(attractionName, warningMessage);
    }

    /**
     * Multiplies the display density by the dp value with no rounding: at density 2.0, 24 dp gives
     * 48.0, and at 1.5 it gives 36.0. Callers needing whole pixels must round the result
     * themselves.
     */
    public static float dpToPixels(Context context, float dpValue) {
        return (context.getResources().getDisplayMetrics().density * dpValue);
    }
}
