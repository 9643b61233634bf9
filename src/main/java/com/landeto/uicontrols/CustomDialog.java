package com.landeto.uicontrols;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import landeto.com.landeto.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int layoutResourceID, String title) {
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
}
