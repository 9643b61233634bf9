package app.resources;

/**
 * Public class of <code>ANIMATOR</code> symbols from the Android resource file.
 */
public final class AnimatorIds
{
    /**
     * Type byte 0x02 is shared by every animator entry in this class.
     */
    public static int animator_7f020024 = 0x7f020024;
    public static int animator_7f020025 = 0x7f020025;
    public static int animator_7f020026 = 0x7f020026;
    public static int animator_7f020027 = 0x7f020027;

}
