/*
 * Lists interpolator resource IDs as fixed hex literals in mutable static int fields, with no
 * reference to R.
 */
package app.resources;

/**
 * Public class of <code>INTERPOLATOR</code> symbols from the Android resource file.
 */
public final class InterpolatorIds
{
    /**
     * The name repeats the value, so interpolator_7f0c0039 holds 0x7f0c0039, and the entries run
     * in ascending order with gaps, for example from 0x7f0c0040 to 0x7f0c0066.
     */
    public static int interpolator_7f0c0039 = 0x7f0c0039;
    public static int interpolator_7f0c003a = 0x7f0c003a;
    public static int interpolator_7f0c003b = 0x7f0c003b;
    public static int interpolator_7f0c003c = 0x7f0c003c;
    public static int interpolator_7f0c003d = 0x7f0c003d;
    public static int interpolator_7f0c003e = 0x7f0c003e;
    public static int interpolator_7f0c003f = 0x7f0c003f;
    public static int interpolator_7f0c0040 = 0x7f0c0040;
    public static int interpolator_7f0c0066 = 0x7f0c0066;
    public static int interpolator_7f0c0067 = 0x7f0c0067;
    public static int interpolator_7f0c0068 = 0x7f0c0068;
    public static int interpolator_7f0c006a = 0x7f0c006a;
    public static int interpolator_7f0c006b = 0x7f0c006b;
    public static int interpolator_7f0c006c = 0x7f0c006c;
    public static int interpolator_7f0c0075 = 0x7f0c0075;
    public static int interpolator_7f0c0076 = 0x7f0c0076;
    public static int interpolator_7f0c0077 = 0x7f0c0077;
    public static int interpolator_7f0c0079 = 0x7f0c0079;
    public static int interpolator_7f0c007b = 0x7f0c007b;
    public static int interpolator_7f0c007e = 0x7f0c007e;
    public static int interpolator_7f0c007f = 0x7f0c007f;
    public static int interpolator_7f0c0084 = 0x7f0c0084;
    /**
     * Non-final fields, so each value is read at runtime rather than inlined by the compiler, and
     * reassigning one here changes what later readers see.
     */
    public static int interpolator_7f0c0085 = 0x7f0c0085;

}
