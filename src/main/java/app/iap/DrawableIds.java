/*
 * Lists integer ids as static fields for code that sets icons and backgrounds. notificationIcon,
 * for one, is given to the notification builder as its small icon. Most fields carry only a
 * numeric name, while the later ones are named for tab states and playback controls. All values
 * are fixed literals.
 */
package app.iap;

public abstract class DrawableIds {

    public static int drawable7f070056 = 2131165270;

    public static int drawable7f070058 = 2131165272;

    public static int drawable7f070059 = 2131165273;

    public static int drawable7f070065 = 2131165285;

    public static int drawable7f070066 = 2131165286;

    public static int drawable7f07006b = 2131165291;

    public static int drawable7f07007f = 2131165311;

    public static int drawable7f0700d9 = 2131165401;

    public static int drawable7f0700da = 2131165402;

    /**
     * Passed to setSmallIcon by the notification factory, so it must remain a drawable id.
     */
    public static int notificationIcon = 2131165403;

    public static int drawable7f0700e1 = 2131165409;

    public static int drawable7f0700f7 = 2131165431;

    public static int drawable7f070107 = 2131165447;

    public static int drawable7f070108 = 2131165448;

    public static int drawable7f07010b = 2131165451;

    public static int drawable7f070113 = 2131165459;

    public static int drawable7f070116 = 2131165462;

    public static int drawable7f07011d = 2131165469;

    public static int drawable7f07011f = 2131165471;

    public static int drawable7f070122 = 2131165474;

    public static int drawable7f070124 = 2131165476;

    public static int drawable7f070125 = 2131165477;

    public static int drawable7f070126 = 2131165478;

    public static int drawable7f070129 = 2131165481;

    public static int drawable7f07012a = 2131165482;

    public static int drawable7f07012c = 2131165484;

    public static int drawable7f07012d = 2131165485;

    public static int drawable7f070134 = 2131165492;

    public static int drawable7f070135 = 2131165493;

    public static int drawable7f070136 = 2131165494;

    public static int drawable7f070137 = 2131165495;

    public static int drawable7f070138 = 2131165496;

    public static int drawable7f070139 = 2131165497;

    public static int drawable7f07013a = 2131165498;

    public static int drawable7f07013b = 2131165499;

    public static int drawable7f07013d = 2131165501;

    public static int drawable7f07013f = 2131165503;

    public static int drawable7f070148 = 2131165512;

    /**
     * From drawableB through stopIcon the values rise by exactly one each, from 2131165520 to
     * 2131165540, giving twenty-one ids with no gap.
     */
    public static int drawableB = 2131165520;

    public static int drawableC = 2131165521;

    /**
     * Tab icons come in On and Off pairs for Interact, Listen and More. Settings and Shop each
     * have a single id.
     */
    public static int tabInteractOn = 2131165522;

    public static int tabInteractOff = 2131165523;

    public static int tabListenOn = 2131165524;

    public static int tabListenOff = 2131165525;

    public static int tabMoreOn = 2131165526;

    public static int tabMoreOff = 2131165527;

    public static int tabSettings = 2131165528;

    public static int tabShop = 2131165529;

    public static int drawableRateStar = 2131165530;

    public static int backIcon = 2131165531;

    public static int checkIcon = 2131165532;

    public static int closeIcon = 2131165533;

    public static int disabledIcon = 2131165534;

    public static int menuShadow = 2131165535;

    /**
     * Playback state icons: paused, play, playing and stop are separate ids with adjacent values.
     */
    public static int pausedIcon = 2131165536;

    public static int playIcon = 2131165537;

    public static int playingIcon = 2131165538;

    public static int restoreButtonBackground = 2131165539;

    public static int stopIcon = 2131165540;
}
