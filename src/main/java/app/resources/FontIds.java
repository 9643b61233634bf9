/*
 * Lists font resource IDs as fixed hex literals in mutable static int fields, all sharing the
 * upper half 0x7f09.
 */
package app.resources;

/**
 * Public class of <code>FONT</code> symbols from the Android resource file.
 */
public final class FontIds
{
    /**
     * Names end in their value's lowercase hex, so font_7f09016f holds 0x7f09016f; the literals do
     * not follow the R class, so a regenerated resource table could assign IDs different from
     * these.
     */
    public static int font_7f09016f = 0x7f09016f;
    public static int font_7f090171 = 0x7f090171;
    public static int font_7f090172 = 0x7f090172;
    public static int font_7f090176 = 0x7f090176;
    public static int font_7f090178 = 0x7f090178;
    public static int font_7f09017c = 0x7f09017c;
    public static int font_7f0901e7 = 0x7f0901e7;
    public static int font_7f090200 = 0x7f090200;
    public static int font_7f090210 = 0x7f090210;
    public static int font_7f090211 = 0x7f090211;
    public static int font_7f090247 = 0x7f090247;
    public static int font_7f090248 = 0x7f090248;
    public static int font_7f09024a = 0x7f09024a;
    public static int font_7f09024b = 0x7f09024b;
    public static int font_7f09024c = 0x7f09024c;
    public static int font_7f09024d = 0x7f09024d;
    public static int font_7f09024e = 0x7f09024e;
    public static int font_7f09024f = 0x7f09024f;
    public static int font_7f09026c = 0x7f09026c;
    /**
     * The list restarts lower at 0x7f090089 after 0x7f09026c, so it is not in numeric order, which
     * changes nothing because each field is set independently.
     */
    public static int font_7f090089 = 0x7f090089;
    public static int font_7f090094 = 0x7f090094;
    public static int font_7f090096 = 0x7f090096;
    public static int font_7f0900a2 = 0x7f0900a2;
    public static int font_7f0900c7 = 0x7f0900c7;
    public static int font_7f0900c8 = 0x7f0900c8;
    public static int font_7f090105 = 0x7f090105;
    public static int font_7f090124 = 0x7f090124;
    public static int font_7f090148 = 0x7f090148;
    public static int font_7f090149 = 0x7f090149;
    public static int font_7f09014a = 0x7f09014a;
    public static int font_7f09014d = 0x7f09014d;
    public static int font_7f09014f = 0x7f09014f;
    public static int font_7f090150 = 0x7f090150;
    public static int font_7f090152 = 0x7f090152;
    public static int font_7f090159 = 0x7f090159;
    public static int font_7f090160 = 0x7f090160;
    public static int font_7f090162 = 0x7f090162;
    public static int font_7f090163 = 0x7f090163;
    public static int font_7f090164 = 0x7f090164;
    public static int font_7f090165 = 0x7f090165;
    public static int font_7f090168 = 0x7f090168;
    public static int font_7f090169 = 0x7f090169;
    public static int font_7f09016a = 0x7f09016a;
    public static int font_7f09016b = 0x7f09016b;
    /**
     * Being non-final, these fields are not compile-time constants: they cannot appear in switch
     * case labels or annotation values, and any code can overwrite them.
     */
    public static int font_7f09016c = 0x7f09016c;

}
