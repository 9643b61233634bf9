package app.resources;

/**
 * Public class of <code>STRING</code> symbols from the Android resource file.
 */
public final class StringIds
{
    /**
     * Type byte 0x12; the low 16 bits give the entry, e.g. 0x7f120039 is entry 57.
     */
    public static int string_7f120039 = 0x7f120039;
    public static int string_7f12004d = 0x7f12004d;
    public static int string_7f12004e = 0x7f12004e;
    public static int string_7f12004f = 0x7f12004f;
    public static int string_7f120058 = 0x7f120058;
    public static int string_7f1200ad = 0x7f1200ad;
    public static int string_7f1200bd = 0x7f1200bd;
    public static int string_7f120134 = 0x7f120134;
    public static int string_7f120135 = 0x7f120135;
    public static int string_7f120136 = 0x7f120136;
    public static int string_7f120137 = 0x7f120137;
    public static int string_7f120144 = 0x7f120144;
    public static int string_7f120145 = 0x7f120145;
    public static int string_7f12014a = 0x7f12014a;
    public static int string_7f12014b = 0x7f12014b;
    public static int string_7f120153 = 0x7f120153;
    /**
     * Indices 0x15a–0x160 are the longest gap-free run in this class, seven entries.
     */
    public static int string_7f12015a = 0x7f12015a;
    public static int string_7f12015b = 0x7f12015b;
    public static int string_7f12015c = 0x7f12015c;
    public static int string_7f12015d = 0x7f12015d;
    public static int string_7f12015e = 0x7f12015e;
    public static int string_7f12015f = 0x7f12015f;
    public static int string_7f120160 = 0x7f120160;
    public static int string_7f12018a = 0x7f12018a;
    public static int string_7f1201d0 = 0x7f1201d0;

}
