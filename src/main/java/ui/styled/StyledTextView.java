/*
 * Text view that applies the line height from its text appearance, both when built from layout
 * attributes and when setTextAppearance is called later. The constructor wraps the context in a
 * Material theme overlay; applyStyleFromAttributes then checks a theme flag, stops if the view's
 * own attributes already set a line height, and otherwise looks up the text appearance resource
 * and copies its line height. Each attribute read obtains a TypedArray and recycles it before
 * returning.
 */
package ui.styled;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import app.resources.AttrIds;
import app.resources.StyleableRes;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class StyledTextView extends AppCompatTextView {
    /**
     * Uses the platform textViewStyle attribute as the default style, so themed text view styles
     * still apply.
     */
    public StyledTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    public StyledTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The overlay wraps the context before super runs, so getContext afterwards returns the
        // wrapped context and its theme.
        super(MaterialThemeOverlay.wrap(context, attributeSet, defStyleAttr, 0), attributeSet, defStyleAttr);
        applyStyleFromAttributes(attributeSet, defStyleAttr, 0);
    }

    private void applyStyleLineHeight(Resources.Theme theme, int resId) {
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(resId, StyleableRes.textAppearanceAttrs);
        int lineHeight = readFirstLineHeight(getContext(), obtainStyledAttributes, StyleableRes.textAppearanceLineHeight, StyleableRes.textAppearanceLineHeightAlt);
        obtainStyledAttributes.recycle();
        // A negative value means neither attribute was set, and the current line height is left as
        // it is.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    private static boolean isAutoStyleEnabled(Context context) {
        // Defaults to enabled when the theme does not set the attribute.
        return MaterialAttributes.resolveBoolean(context, AttrIds.lineHeightEnabled, true);
    }

    private static int resolveStyleResourceId(Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(attributeSet, StyleableRes.textViewAttrs, defStyleAttr, defStyleRes);
        // -1 marks a view with no text appearance, and applyStyleFromAttributes stops on it.
        int resourceId = obtainStyledAttributes.getResourceId(StyleableRes.textViewTextAppearance, -1);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    // Takes the line height from the text appearance unless the view sets one itself
    private void applyStyleFromAttributes(AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int styleResId;
        Context context = getContext();
        if (isAutoStyleEnabled(context)) {
            Resources.Theme theme = context.getTheme();
            // Short-circuit order matters: resolveStyleResourceId runs only when the view has no
            // line height of its own, and styleResId is assigned only in that case, so it always
            // holds a value when applyStyleLineHeight is reached.
            if (hasLineHeightAttribute(context, theme, attributeSet, defStyleAttr, defStyleRes) || (styleResId = resolveStyleResourceId(theme, attributeSet, defStyleAttr, defStyleRes)) == -1) {
                return;
            }
            applyStyleLineHeight(theme, styleResId);
        }
    }

    // Returns the first non-negative dimension among the given indices, or -1
    private static int readFirstLineHeight(Context context, TypedArray typedArray, int... indices) {
        int lineHeight = -1;
        // Stops at the first index that yields a non-negative size; with the first missing (-1)
        // and the second at 20px, it returns 20.
        for (int index = 0; index < indices.length && lineHeight < 0; index++) {
            lineHeight = MaterialResources.getDimensionPixelSize(context, typedArray, indices[index], -1);
        }
        return lineHeight;
    }

    private static boolean hasLineHeightAttribute(Context context, Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(attributeSet, StyleableRes.textViewAttrs, defStyleAttr, defStyleRes);
        int lineHeight = readFirstLineHeight(context, obtainStyledAttributes, StyleableRes.textViewLineHeight, StyleableRes.textViewLineHeightAlt);
        obtainStyledAttributes.recycle();
        return lineHeight != -1;
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // The flag is resolved from the passed context, and the line height from resId replaces
        // any the view set itself.
        if (isAutoStyleEnabled(context)) {
            applyStyleLineHeight(context.getTheme(), resId);
        }
    }
}
