package app.resources;

import landeto.com.landeto.R;

/**
 * Public class of <code>ANIM</code> symbols from the Android resource file.
 */
public final class AnimRes
{
    public static int view_in = R.anim.view_in;
    public static int view_out = R.anim.view_out;

}
