/*
 * Attaches a saved-state owner to a view by storing it as a tag under ViewTagKeys.viewTagId; a
 * null view is rejected.
 */
package savedstate;

import android.view.View;

import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.Intrinsics;

public final class ViewTreeOwnerSetter {
    public static final void setOwner(View view, SavedStateRegistryOwner savedStateOwner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ViewTagKeys.viewTagId, savedStateOwner);
    }
}
