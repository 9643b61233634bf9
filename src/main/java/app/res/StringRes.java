/*
 * Holds integer string ids as public static, non-final int fields, rising in declaration order.
 */
package app.res;

/**
 * String resource ids.
 */

public final class StringRes {

    public static int stringA = 2131886087;

    /**
     * stringB through stringM are consecutive values one apart; stringA lies five below stringB.
     */
    public static int stringB = 2131886092;
    
    public static int stringC = 2131886093;
    
    public static int stringD = 2131886094;

    public static int stringE = 2131886095;
    
    public static int stringF = 2131886096;

    public static int stringG = 2131886097;
    
    public static int stringH = 2131886098;

    public static int stringI = 2131886099;

    public static int stringJ = 2131886100;

    public static int stringK = 2131886101;

    public static int stringL = 2131886102;

    public static int stringM = 2131886103;
}
