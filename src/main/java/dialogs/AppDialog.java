package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import java.util.function.BooleanSupplier;

import landeto.com.landeto.R;

public class AppDialog extends Dialog {

    /**
     * Asked first on Back: true means it handled Back and the dialog stays.
     */
    private BooleanSupplier onBackPressedHandler;

    public AppDialog(Context context, int layoutResourceID, String title) {
        super(context, R.style.CustomDialogSlideAnim);
        // A window feature must be requested before setContentView. The icon resource is set only
        // after the content exists.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(layoutResourceID);
        setTitle(title);
        setCanceledOnTouchOutside(false);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.mipmap.landeto_icon);
    }

    public void setOnBackPressedHandler(BooleanSupplier handler) {
        this.onBackPressedHandler = handler;
    }

    public void setOnBackPressed(BooleanSupplier handler) {
        setOnBackPressedHandler(handler);
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedHandler != null && onBackPressedHandler.getAsBoolean()) {
            return;
        }
        super.onBackPressed();
    }
}
