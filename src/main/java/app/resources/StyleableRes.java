package app.resources;

import landeto.com.landeto.R;

/**
 * Public class of <code>STYLEABLE</code> symbols from the Android resource file: the text
 * appearance and text view attribute sets that StyledTextView reads, with their indices.
 */
public final class StyleableRes
{
    public static int[] textAppearanceAttrs = R.styleable.MaterialTextAppearance;
    public static int textAppearanceLineHeight = R.styleable.MaterialTextAppearance_android_lineHeight;
    public static int textAppearanceLineHeightAlt = R.styleable.MaterialTextAppearance_lineHeight;
    public static int[] textViewAttrs = R.styleable.MaterialTextView;
    public static int textViewLineHeight = R.styleable.MaterialTextView_android_lineHeight;
    public static int textViewLineHeightAlt = R.styleable.MaterialTextView_lineHeight;
    public static int textViewTextAppearance = R.styleable.MaterialTextView_android_textAppearance;

}
