/*
 * Holds a single integer id as a static field with a fixed value.
 */
package app.iap;

public abstract class LayoutIds {

    public static int layoutId = 2130903274;
}
