package app.resources;

/**
 * Public class of <code>ID</code> symbols from the Android resource file.
 */
public final class ViewIds
{
    /**
     * Type byte 0x0a; the smallest entry index here is 2.
     */
    public static int view_7f0a0002 = 0x7f0a0002;
    public static int view_7f0a002a = 0x7f0a002a;
    public static int view_7f0a0036 = 0x7f0a0036;

}
