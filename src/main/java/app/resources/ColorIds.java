package app.resources;

/**
 * Public class of <code>COLOR</code> symbols from the Android resource file.
 */
public final class ColorIds
{
    /**
     * Type byte 0x06 marks these as colors; the low 16 bits index the entry.
     */
    public static int color_7f060062 = 0x7f060062;
    public static int color_7f06037d = 0x7f06037d;
    public static int color_7f060396 = 0x7f060396;
    public static int color_7f0603b1 = 0x7f0603b1;
    public static int color_7f0603b2 = 0x7f0603b2;
    public static int color_7f0603b5 = 0x7f0603b5;

}
