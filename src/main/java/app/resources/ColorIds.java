/*
 * Maps color names to resource IDs, six as fixed hex literals and the rest copied from R.color,
 * with several names standing for one entry.
 */
package app.resources;

import landeto.com.landeto.R;

/**
 * Public class of <code>COLOR</code> symbols from the Android resource file.
 */
public final class ColorIds
{
    public static int color_7f060062 = 0x7f060062;
    public static int color_7f06037d = 0x7f06037d;
    public static int color_7f060396 = 0x7f060396;
    public static int color_7f0603b1 = 0x7f0603b1;
    public static int color_7f0603b2 = 0x7f0603b2;
    public static int color_7f0603b5 = 0x7f0603b5;

    public static int aupBackground = R.color.aup_background;
    /**
     * COLOR_BAD, error_text, status_error and statusInactive all start as R.color.status_error,
     * and COLOR_GOOD, status_ok, statusActive and success_text as R.color.status_ok; since the
     * fields are mutable, reassigning one alias leaves the others unchanged.
     */
    public static int COLOR_BAD = R.color.status_error;
    public static int COLOR_GOOD = R.color.status_ok;
    public static int COLOR_NEUTRAL = R.color.status_neutral;
    public static int error_text = R.color.status_error;
    public static int status_error = R.color.status_error;
    public static int status_ok = R.color.status_ok;
    public static int statusActive = R.color.status_ok;
    public static int statusInactive = R.color.status_error;
    public static int success_text = R.color.status_ok;

    public static int ACCENT = R.color.colorAccent;
    public static int TAB_TEXT_UNSELECTED = R.color.tab_text_unselected;
    public static int secondaryGraph = R.color.secondary_graph;
}
