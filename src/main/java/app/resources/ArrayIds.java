package app.resources;

import landeto.com.landeto.R;

/**
 * Public class of <code>ARRAY</code> symbols from the Android resource file.
 */
public final class ArrayIds
{
    public static int DIALOG_CERT_OPTIONS = R.array.install_cert_options;
    public static int log_levels = R.array.log_levels;
    public static int third_party_software_list = R.array.third_party_software_list;

}
