/*
 * Maps style names to resource IDs, mostly fixed hex literals plus two names copied from
 * R.style.DialogTheme.
 */
package app.resources;

import landeto.com.landeto.R;

/**
 * Public class of <code>STYLE</code> symbols from the Android resource file.
 */
public final class StyleIds
{
    /**
     * Each literal's name holds its value, so style_7f130143 is 0x7f130143; the order is mostly
     * ascending but 0x7f130482 precedes 0x7f13047e, which changes nothing since the fields
     * initialize independently.
     */
    public static int style_7f130143 = 0x7f130143;
    public static int style_7f130388 = 0x7f130388;
    public static int style_7f13038a = 0x7f13038a;
    public static int style_7f13038c = 0x7f13038c;
    public static int style_7f13038d = 0x7f13038d;
    public static int style_7f13038e = 0x7f13038e;
    public static int style_7f130391 = 0x7f130391;
    public static int style_7f130392 = 0x7f130392;
    public static int style_7f130404 = 0x7f130404;
    public static int style_7f130434 = 0x7f130434;
    public static int style_7f130436 = 0x7f130436;
    public static int style_7f130439 = 0x7f130439;
    public static int style_7f130468 = 0x7f130468;
    public static int style_7f130470 = 0x7f130470;
    public static int style_7f13047c = 0x7f13047c;
    public static int style_7f130482 = 0x7f130482;
    public static int style_7f13047e = 0x7f13047e;
    public static int style_7f130488 = 0x7f130488;
    public static int style_7f130489 = 0x7f130489;
    public static int style_7f13048c = 0x7f13048c;
    public static int style_7f130490 = 0x7f130490;
    public static int style_7f130491 = 0x7f130491;
    public static int style_7f1304a9 = 0x7f1304a9;
    public static int style_7f1304cc = 0x7f1304cc;
    public static int style_7f1304d4 = 0x7f1304d4;

    /**
     * DIALOG_THEME and dialog_theme both start as R.style.DialogTheme, but since neither is final,
     * reassigning one does not update the other.
     */
    public static int DIALOG_THEME = R.style.DialogTheme;
    public static int dialog_theme = R.style.DialogTheme;

}
