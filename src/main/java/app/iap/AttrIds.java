package app.iap;

/**
 * Animation resources; each value is its id in decimal, e.g. 0x7f010019 = 2130771993.
 */
public abstract class AttrIds {

    public static int animStay = 2130771993;

    public static int animSlideDown = 2130771994;

    public static int animSlideUp = 2130771997;

}
