/*
 * Two public static int fields, non-final, so any code may reassign them.
 */
package app.iap;

public abstract class StringIds {
    public static int settingsShowAnimation = 2131755402;
    public static int settingsStillAnimation = 2131755403;
}
