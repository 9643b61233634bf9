/*
 * Holds integer attribute ids as public static, non-final int fields, so code elsewhere reads each
 * field at run time rather than a compiled-in constant, and an assignment anywhere changes the
 * value for every reader. Values rise in declaration order and no two fields share one.
 */
package app.res;

/**
 * Attribute resource ids.
 */

public final class Attr {

    /**
     * Every value in this class except attrC and attrQ also appears in
     * Styleable.styleableArrayLowerY0, so changing a value here leaves that array's copy
     * unchanged.
     */
    public static int attrLowerA = 2130968580;

    public static int attrLowerB = 2130968581;

    public static int attrLowerC = 2130968583;

    public static int attrLowerD = 2130968585;

    public static int attrLowerE = 2130968586;

    public static int attrLowerF = 2130968587;

    public static int attrLowerG = 2130968588;

    public static int attrLowerH = 2130968590;

    public static int attrLowerI = 2130968602;

    public static int attrLowerJ = 2130968606;

    public static int attrLowerK = 2130968609;

    public static int attrLowerL = 2130968610;

    public static int attrLowerM = 2130968618;

    public static int attrLowerN = 2130968619;

    public static int attrLowerO = 2130968620;

    public static int attrLowerP = 2130968638;

    public static int attrLowerQ = 2130968730;

    public static int attrLowerR = 2130968759;

    public static int attrLowerS = 2130968770;

    public static int attrLowerT = 2130968829;

    public static int attrLowerU = 2130968831;

    public static int attrLowerV = 2130968835;

    public static int attrLowerW = 2130968836;

    public static int attrLowerX = 2130968837;

    public static int attrLowerY = 2130968838;

    public static int attrLowerZ = 2130968864;

    public static int attrA = 2130968888;

    public static int attrB = 2130968987;

    /**
     * The value of attrC occurs in none of Styleable's arrays.
     */
    public static int attrC = 2130969012;

    public static int attrD = 2130969016;

    public static int attrE = 2130969022;

    public static int attrF = 2130969188;

    public static int attrG = 2130969210;

    public static int attrH = 2130969364;

    public static int attrI = 2130969365;

    public static int attrJ = 2130969551;

    public static int attrK = 2130969588;

    public static int attrL = 2130969590;

    public static int attrM = 2130969619;

    public static int attrN = 2130969680;

    public static int attrO = 2130969733;

    public static int attrP = 2130969828;

    /**
     * attrQ's value appears as the last entry of Styleable.styleableArrayE3 rather than in
     * styleableArrayLowerY0.
     */
    public static int attrQ = 2130969849;

    public static int attrR = 2130969897;

    public static int attrS = 2130969898;
}
