package app.iap;

public abstract class LayoutRes {
    public static int layoutLowA = 2131492903;
    public static int layoutLowB = 2131492904;
    public static int layoutLowC = 2131492905;
    public static int layoutLowD = 2131492906;
    public static int layoutLowE = 2131492908;
    public static int layoutLowF = 2131492909;
    public static int layoutLowG = 2131492910;
    public static int layoutLowH = 2131492911;
    public static int layoutLowI = 2131492912;
    public static int layoutLowJ = 2131492913;
    public static int layoutLowK = 2131492915;
    public static int layoutLowL = 2131492916;
    public static int layoutLowM = 2131492917;
    public static int layoutLowN = 2131492918;
    public static int layoutLowO = 2131492919;
    public static int layoutLowP = 2131492920;
    public static int layoutLowQ = 2131492921;
    public static int layoutLowR = 2131492922;
    public static int layoutLowS = 2131492923;
}
