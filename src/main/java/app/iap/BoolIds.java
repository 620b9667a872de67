/*
 * Groups integer constants as static fields. Each value is a fixed literal, and nothing here
 * computes or checks them.
 */
package app.iap;

public abstract class BoolIds {

    public static int bool7f050004 = 2131034116;

    public static int bool7f05000e = 2131034126;

    public static int statusBarColor = 2131034129;

    public static int dialogTitleColor = 2131034131;

    public static int accentColor = 2131034144;

    public static int rowBackground = 2131034145;
}
