/*
 * Holds integer style ids as public static, non-final int fields, rising in declaration order;
 * styleD and styleE are consecutive.
 */
package app.res;

/**
 * Style resource ids.
 */

public final class StyleRes {

    public static int styleA = 2131951834;

    public static int styleB = 2131952068;

    public static int styleC = 2131952220;

    public static int styleD = 2131952232;

    public static int styleE = 2131952233;

    public static int styleF = 2131952455;
}
