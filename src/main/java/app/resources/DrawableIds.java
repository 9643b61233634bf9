package app.resources;

/**
 * Public class of <code>DRAWABLE</code> symbols from the Android resource file.
 */
public final class DrawableIds
{
    /**
     * Type byte 0x08; each field name spells out its own value in hex, so keep name and value
     * equal.
     */
    public static int drawable_7f08009b = 0x7f08009b;
    public static int drawable_7f0800a1 = 0x7f0800a1;
    public static int drawable_7f0800b5 = 0x7f0800b5;
    public static int drawable_7f0800d0 = 0x7f0800d0;
    public static int drawable_7f0800d2 = 0x7f0800d2;
    public static int drawable_7f0800da = 0x7f0800da;
    public static int drawable_7f0800db = 0x7f0800db;
    public static int drawable_7f0800dc = 0x7f0800dc;
    public static int drawable_7f0800e5 = 0x7f0800e5;
    public static int drawable_7f0800e8 = 0x7f0800e8;
    public static int drawable_7f0800fe = 0x7f0800fe;

}
