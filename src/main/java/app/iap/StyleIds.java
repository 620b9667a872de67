/*
 * One public static int field, non-final and shared across the package.
 */
package app.iap;

public abstract class StyleIds {
    public static int remoteConfigDefaults = 2131886083;
}
