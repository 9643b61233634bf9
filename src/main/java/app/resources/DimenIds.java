/*
 * Lists dimension resource IDs as fixed hex literals in mutable static int fields, with no link to
 * the generated R class.
 */
package app.resources;

/**
 * Public class of <code>DIMEN</code> symbols from the Android resource file.
 */
public final class DimenIds
{
    /**
     * Every field name ends in its own value in lowercase hex, so dimen_7f070315 holds 0x7f070315,
     * and every value shares the upper half 0x7f07; keeping that naming lets a reader find a field
     * from its number alone.
     */
    public static int dimen_7f070315 = 0x7f070315;
    public static int dimen_7f070316 = 0x7f070316;
    public static int dimen_7f07031c = 0x7f07031c;
    public static int dimen_7f07031f = 0x7f07031f;
    public static int dimen_7f070324 = 0x7f070324;
    public static int dimen_7f070325 = 0x7f070325;
    public static int dimen_7f070326 = 0x7f070326;
    public static int dimen_7f070327 = 0x7f070327;
    public static int dimen_7f070328 = 0x7f070328;
    public static int dimen_7f070329 = 0x7f070329;
    public static int dimen_7f07032a = 0x7f07032a;
    public static int dimen_7f07032b = 0x7f07032b;
    public static int dimen_7f07032c = 0x7f07032c;
    public static int dimen_7f07032d = 0x7f07032d;
    public static int dimen_7f070332 = 0x7f070332;
    public static int dimen_7f070333 = 0x7f070333;
    public static int dimen_7f070342 = 0x7f070342;
    public static int dimen_7f070362 = 0x7f070362;
    public static int dimen_7f070363 = 0x7f070363;
    public static int dimen_7f070365 = 0x7f070365;
    public static int dimen_7f070369 = 0x7f070369;
    public static int dimen_7f07036a = 0x7f07036a;
    public static int dimen_7f07036b = 0x7f07036b;
    public static int dimen_7f070377 = 0x7f070377;
    public static int dimen_7f070378 = 0x7f070378;
    public static int dimen_7f070379 = 0x7f070379;
    /**
     * From here the list interleaves two runs, so 0x7f070064 sits between 0x7f070379 and
     * 0x7f07037a; order has no effect because each static field is initialized independently.
     */
    public static int dimen_7f070064 = 0x7f070064;
    public static int dimen_7f07037a = 0x7f07037a;
    public static int dimen_7f070073 = 0x7f070073;
    public static int dimen_7f07037b = 0x7f07037b;
    public static int dimen_7f070077 = 0x7f070077;
    public static int dimen_7f070390 = 0x7f070390;
    public static int dimen_7f070078 = 0x7f070078;
    public static int dimen_7f070392 = 0x7f070392;
    public static int dimen_7f07007d = 0x7f07007d;
    public static int dimen_7f0703af = 0x7f0703af;
    public static int dimen_7f070083 = 0x7f070083;
    public static int dimen_7f0703d1 = 0x7f0703d1;
    public static int dimen_7f07008c = 0x7f07008c;
    public static int dimen_7f0703de = 0x7f0703de;
    public static int dimen_7f07008d = 0x7f07008d;
    public static int dimen_7f0703eb = 0x7f0703eb;
    public static int dimen_7f070093 = 0x7f070093;
    public static int dimen_7f0703ec = 0x7f0703ec;
    public static int dimen_7f0700b4 = 0x7f0700b4;
    public static int dimen_7f0703ed = 0x7f0703ed;
    public static int dimen_7f0700b5 = 0x7f0700b5;
    public static int dimen_7f0703ee = 0x7f0703ee;
    public static int dimen_7f0700b8 = 0x7f0700b8;
    public static int dimen_7f0700b9 = 0x7f0700b9;
    public static int dimen_7f0700ba = 0x7f0700ba;
    public static int dimen_7f0700d3 = 0x7f0700d3;
    public static int dimen_7f0700f6 = 0x7f0700f6;
    public static int dimen_7f0700f8 = 0x7f0700f8;
    public static int dimen_7f0700fa = 0x7f0700fa;
    public static int dimen_7f0700fb = 0x7f0700fb;
    /**
     * These values are literals, not references to R, so if the resource table is rebuilt with
     * different IDs they keep the numbers written here.
     */
    public static int dimen_7f0701c9 = 0x7f0701c9;
    public static int dimen_7f07027f = 0x7f07027f;
    public static int dimen_7f070284 = 0x7f070284;
    public static int dimen_7f0702ae = 0x7f0702ae;
    public static int dimen_7f0702af = 0x7f0702af;
    public static int dimen_7f0702b5 = 0x7f0702b5;
    /**
     * Not final, so each field can be reassigned at runtime and cannot be used as a switch case
     * label or annotation value.
     */
    public static int dimen_7f070314 = 0x7f070314;

}
