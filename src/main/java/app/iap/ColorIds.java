/*
 * Groups integer constants as static fields. Some are named for a use, such as badge size or item
 * height, and others only by number. All values are fixed literals.
 */
package app.iap;

public abstract class ColorIds {

    public static int color7f060002 = 2131099650;

    public static int badgeHeight = 2131099730;

    public static int badgeWidth = 2131099731;

    public static int color7f060054 = 2131099732;

    public static int color7f0600c4 = 2131099844;

    public static int color7f0600c5 = 2131099845;

    public static int color7f0600c6 = 2131099846;

    public static int color7f0600c7 = 2131099847;

    public static int behindOffset = 2131099904;

    public static int itemHeight = 2131099905;
}
