package com.landeto.tray.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Only the two-argument constructor exists, so this view is built from layout XML rather than from
 * code.
 */
public class CustomEditText extends AppCompatEditText {

    // Mandatory constructor for the layout inflater
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Opt this field out of autofill
    @Override
    public int getAutofillType() {
        return View.AUTOFILL_TYPE_NONE;
    }
}
