package app.iap;

/**
 * Each value is the field's hex suffix in decimal, e.g. 0x7f010019 = 2130771993.
 */
public abstract class AttrIds {

    public static int attr7f010019 = 2130771993;

    public static int attr7f01001a = 2130771994;

    public static int attr7f01001d = 2130771997;

}
