package app.iap;

public abstract class StyleIds {
    public static int styleLowA = 2131886083;
}
