package app.iap;

public abstract class StringIds {
    public static int stringLowA = 2131755402;
    public static int stringLowB = 2131755403;
}
