/*
 * Holds attribute resource IDs as mutable static ints: a block of fixed hexadecimal literals and
 * one field copied from the generated R class when AttrIds is first initialized.
 */
package app.resources;

import landeto.com.landeto.R;

/**
 * Public class of <code>ATTR</code> symbols from the Android resource file.
 */
public final class AttrIds
{
    /**
     * Each literal field is named after its own value in lowercase hex, so attr_7f040388 holds
     * 0x7f040388; because the fields are not final they are not compile-time constants, so they
     * cannot serve as switch case labels and any code may reassign them.
     */
    public static int attr_7f040388 = 0x7f040388;
    public static int attr_7f040389 = 0x7f040389;
    public static int attr_7f04038a = 0x7f04038a;
    public static int attr_7f04038e = 0x7f04038e;
    public static int attr_7f04038f = 0x7f04038f;
    public static int attr_7f040390 = 0x7f040390;
    public static int attr_7f040392 = 0x7f040392;
    public static int attr_7f040396 = 0x7f040396;
    public static int attr_7f0403a6 = 0x7f0403a6;
    public static int attr_7f0403b4 = 0x7f0403b4;
    public static int attr_7f0403b7 = 0x7f0403b7;
    public static int attr_7f04041d = 0x7f04041d;
    public static int attr_7f040428 = 0x7f040428;
    public static int attr_7f04044b = 0x7f04044b;
    public static int attr_7f040464 = 0x7f040464;
    public static int attr_7f040465 = 0x7f040465;
    public static int attr_7f040466 = 0x7f040466;
    public static int attr_7f040467 = 0x7f040467;
    public static int attr_7f040468 = 0x7f040468;
    public static int attr_7f040469 = 0x7f040469;
    public static int attr_7f04046a = 0x7f04046a;
    public static int attr_7f0404cc = 0x7f0404cc;
    public static int attr_7f0404ee = 0x7f0404ee;
    public static int attr_7f040570 = 0x7f040570;
    /**
     * Declaration order is not numeric here, as 0x7f040036 follows 0x7f040570, but each field is
     * initialized on its own, so reordering or appending entries changes no value.
     */
    public static int attr_7f040036 = 0x7f040036;
    public static int attr_7f04007f = 0x7f04007f;
    public static int attr_7f0400d5 = 0x7f0400d5;
    public static int attr_7f040117 = 0x7f040117;
    public static int attr_7f040119 = 0x7f040119;
    public static int attr_7f040127 = 0x7f040127;
    public static int attr_7f04012e = 0x7f04012e;
    public static int attr_7f040172 = 0x7f040172;
    public static int attr_7f0401c0 = 0x7f0401c0;
    public static int attr_7f0401c1 = 0x7f0401c1;
    public static int attr_7f0401c2 = 0x7f0401c2;
    public static int attr_7f04028f = 0x7f04028f;
    public static int attr_7f040290 = 0x7f040290;
    public static int attr_7f04032e = 0x7f04032e;
    public static int attr_7f040330 = 0x7f040330;
    public static int attr_7f040331 = 0x7f040331;
    public static int attr_7f04033f = 0x7f04033f;
    public static int attr_7f040347 = 0x7f040347;
    public static int attr_7f04034a = 0x7f04034a;
    public static int attr_7f040354 = 0x7f040354;
    public static int attr_7f04035b = 0x7f04035b;
    public static int attr_7f040372 = 0x7f040372;
    public static int attr_7f040380 = 0x7f040380;
    public static int attr_7f040383 = 0x7f040383;
    public static int attr_7f040384 = 0x7f040384;
    public static int attr_7f040386 = 0x7f040386;

    /**
     * Unlike the literals above, this value tracks R.attr.textAppearanceLineHeightEnabled instead
     * of a fixed number, so it changes whenever that entry's generated ID changes.
     */
    public static int lineHeightEnabled = R.attr.textAppearanceLineHeightEnabled;

}
