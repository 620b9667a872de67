/*
 * Holds public static int fields with small values and four int arrays of large ascending values.
 * None is final, so any code can reassign a field or overwrite array entries in place.
 */
package app.iap;

/**
 * Several fields share a value: attrA, attrL, attrX and attrLowC all hold 3, so a value alone does
 * not identify its field.
 */
public abstract class StyleableIds {
    public static int attrA = 3;
    public static int attrB = 15;
    public static int attrC = 16;
    public static int attrD = 17;
    public static int attrE = 18;
    public static int attrF = 19;
    public static int attrG = 20;
    /**
     * With no initializer this field is 0, and together with attrJ through attrV it forms the
     * consecutive run 0 to 13.
     */
    public static int attrI;
    public static int attrJ = 1;
    public static int attrK = 2;
    public static int attrL = 3;
    public static int attrM = 4;
    public static int attrN = 5;
    public static int attrO = 6;
    public static int attrP = 7;
    public static int attrQ = 8;
    public static int attrR = 9;
    public static int attrS = 10;
    public static int attrT = 11;
    public static int attrU = 12;
    public static int attrV = 13;
    public static int attrX = 3;
    public static int attrY = 4;
    public static int attrLowB = 2;
    public static int attrLowC = 3;
    public static int attrLowD = 4;
    public static int attrLowE = 5;
    public static int attrLowF = 6;
    public static int attrLowG = 7;
    public static int attrLowH = 8;
    public static int attrLowI = 9;
    public static int attrLowJ = 10;
    public static int attrLowK = 11;
    public static int attrLowL = 12;
    public static int attrLowM = 13;
    public static int attrLowN = 14;
    public static int attrLowO = 15;
    public static int attrLowP = 16;
    public static int attrLowQ = 17;
    public static int attrLowR = 18;
    public static int attrLowS = 19;
    public static int attrLowT = 20;
    public static int attrLowU = 21;
    public static int attrLowV = 22;
    /**
     * Also 0, starting the run 0, 1, 2 with attrLowY and attrLowZ, while attrLowB through attrLowV
     * separately cover 2 to 22.
     */
    public static int attrLowX;
    public static int attrLowY = 1;
    public static int attrLowZ = 2;
    /**
     * 23 entries, indices 0 to 22, in ascending order.
     */
    public static int[] attrArrayLowA = { 2130903040, 2130903041, 2130903096, 2130903170, 2130903171, 2130903239,
            2130903280, 2130903298, 2130903312, 2130903366, 2130903368, 2130903370, 2130903373, 2130903391, 2130903392,
            2130903393, 2130903398, 2130903399, 2130903400, 2130903402, 2130903430, 2130903431, 2130903432 };
    /**
     * 21 entries, indices 0 to 20, also ascending.
     */
    public static int[] attrArrayLowW = { 2130903101, 2130903102, 2130903103, 2130903126, 2130903258, 2130903259,
            2130903260, 2130903261, 2130903262, 2130903263, 2130903264, 2130903265, 2130903266, 2130903267, 2130903303,
            2130903313, 2130903314, 2130903350, 2130903374, 2130903384, 2130903394 };
    /**
     * 14 entries, ascending.
     */
    public static int[] attrArrayH = { 2130903105, 2130903106, 2130903107, 2130903186, 2130903187, 2130903316,
            2130903328, 2130903329, 2130903330, 2130903331, 2130903426, 2130903427, 2130903441, 2130903442 };
    /**
     * 5 entries, the shortest array here.
     */
    public static int[] attrArrayW = { 2130903386, 2130903387, 2130903388, 2130903395, 2130903436 };
}
