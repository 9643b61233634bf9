/*
 * Resolves colors from the current theme and provides helpers that scale alpha and composite
 * colors. Each lookup resolves the attribute through MaterialAttributes and then passes the
 * TypedValue to resolveColorValue, which reads a referenced color resource or else uses the inline
 * data. The lookups differ only when the attribute is missing: the OrThrow-based ones throw,
 * resolveThemeColor and getThemeColorStateList return null, and the OrDefault ones return the
 * fallback. blendThemeColors chains two throwing lookups with alpha scaling and compositing.
 */
package app.theme;

import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

public class ThemeColors {

    /**
     * Multiplies the color's existing alpha by alpha/255 using integer division, so alpha should
     * be 0..255; for example, color alpha 200 and alpha 128 give 25600/255 = 100.
     */
    public static int modulateAlpha(@ColorInt int color, int alpha) {
        return ColorUtils.setAlphaComponent(
            color,
            (Color.alpha(color) * alpha) / 255
        );
    }

    public static int getThemeColorOrDefault(@NonNull Context context, @AttrRes int attr, @ColorInt int fallback) {
        Integer color = resolveThemeColor(context, attr);
        return color != null ? color : fallback;
    }

    public static int getThemeColorFromResName(@NonNull Context context, @AttrRes int attr, @NonNull String description) {
        // Throws through the lookup when the attribute is not defined in the theme.
        TypedValue tv = MaterialAttributes.resolveTypedValueOrThrow(context, attr, description);
        return resolveColorValue(context, tv);
    }
    public static int getViewThemeColor(@NonNull View view, @AttrRes int attr) {
        TypedValue tv = MaterialAttributes.resolveTypedValueOrThrow(view, attr);
        return resolveColorValue(view.getContext(), tv);
    }
    /**
     * Unlike getViewThemeColor, this goes through the view's context and returns the fallback
     * instead of throwing.
     */
    public static int getViewThemeColorOrDefault(@NonNull View view, @AttrRes int attr, @ColorInt int fallback) {
        return getThemeColorOrDefault(view.getContext(), attr, fallback);
    }

    @Nullable
    public static Integer resolveThemeColor(@NonNull Context context, @AttrRes int attr) {
        TypedValue tv = MaterialAttributes.resolve(context, attr);
        if (tv == null) return null;

        return resolveColorValue(context, tv);
    }

    @Nullable
    public static ColorStateList getThemeColorStateList(@NonNull Context context, @AttrRes int attr) {
        TypedValue tv = MaterialAttributes.resolve(context, attr);
        if (tv == null) {
            return null;
        }
        // A nonzero resourceId means the attribute points at a color resource, which may be a
        // stateful selector.
        if (tv.resourceId != 0) {
            return ContextCompat.getColorStateList(context, tv.resourceId);
        }
        // Inline data of 0 is treated as absent, so an inline fully transparent black yields null
        // rather than a list.
        if (tv.data != 0) {
            return ColorStateList.valueOf(tv.data);
        }
        return null;
    }
    public static boolean isLightColor(@ColorInt int color) {
        if (color == Color.TRANSPARENT) return false;

        // The threshold is on relative luminance: white (1.0) counts as light, while mid grey
        // 0x808080 (about 0.22) does not.
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static int blendOver(int baseColor, int overlayColor) {
        // The overlay is drawn on top of the base, so a translucent overlay lets the base show
        // through.
        return ColorUtils.compositeColors(overlayColor, baseColor);
    }

    public static int blendColorWithAlpha(int color, int mixColor, float fraction) {
        // The mix color's alpha is scaled by fraction; for example, an opaque mix at 0.25 gets
        // alpha round(63.75) = 64. setAlphaComponent rejects alphas outside 0..255, so fraction
        // needs to stay within 0..1.
        int tint = ColorUtils.setAlphaComponent(
            mixColor,
            Math.round(Color.alpha(mixColor) * fraction)
        );
        return blendOver(color, tint);
    }

    public static int blendThemeColors(
        @NonNull View view,
        @AttrRes int baseAttr,
        @AttrRes int mixAttr,
        float fraction
    ) {
        return blendColorWithAlpha(
            getViewThemeColor(view, baseAttr),
            getViewThemeColor(view, mixAttr),
            fraction
        );
    }

    /**
     * Callers must pass color-typed attributes, because tv.data is returned as is when no resource
     * is referenced.
     */
    private static int resolveColorValue(@NonNull Context context, @NonNull TypedValue tv) {
        if (tv.resourceId != 0) {
            return ContextCompat.getColor(context, tv.resourceId);
        }
        return tv.data;
    }
}
