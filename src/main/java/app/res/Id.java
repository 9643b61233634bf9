/*
 * Holds integer view ids as public static, non-final int fields, so readers get the field's
 * current value at run time, and a write from any code changes the id for every reader.
 */
package app.res;

/**
 * View id resources.
 */

public final class Id {

    /**
     * Values increase in declaration order and no two fields share a value, so each field here
     * maps to a distinct id.
     */
    public static int idLowerA = 2131296313;

    public static int idLowerB = 2131296314;

    public static int idLowerC = 2131296315;

    public static int idLowerD = 2131296318;

    public static int idLowerE = 2131296319;

    public static int idLowerF = 2131296321;

    public static int idLowerG = 2131296325;

    public static int idLowerH = 2131296327;

    public static int idLowerI = 2131296328;

    public static int idLowerJ = 2131296336;

    public static int idLowerK = 2131296383;

    public static int idLowerL = 2131296428;

    public static int idLowerM = 2131296429;

    public static int idLowerN = 2131296440;

    public static int idLowerO = 2131296441;

    public static int idLowerP = 2131296449;

    public static int idLowerQ = 2131296481;

    public static int idLowerR = 2131296523;

    public static int idLowerS = 2131296701;

    public static int idLowerT = 2131296751;

    public static int idLowerU = 2131296752;

    public static int idLowerV = 2131296753;

    public static int idLowerW = 2131296776;

    public static int idLowerX = 2131296789;

    public static int idLowerY = 2131296792;

    public static int idLowerZ = 2131296815;

    /**
     * idA to idF continue the rising series after idLowerZ; idA and idB are consecutive, as are
     * idC, idD and idE.
     */
    public static int idA = 2131296835;

    public static int idB = 2131296836;

    public static int idC = 2131296853;

    public static int idD = 2131296854;

    public static int idE = 2131296855;

    public static int idF = 2131296860;
}
