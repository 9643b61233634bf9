package com.landeto.tray.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field that holds touch away from its scrolling parent while a finger is down, so its own
 * content can scroll.
 */
public class ScrollingEditText extends AppCompatEditText {

    // Mandatory constructor for the layout inflater
    public ScrollingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Let the parent know we might want to scroll this
        if(event == null){
            // A null event is turned away before getParent() is touched.
            return false;
        }
        getParent().requestDisallowInterceptTouchEvent(true);

        // On finger lift, release the parent again and report a click for accessibility.

        if((event.getAction()&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);
            performClick();
        }

        // OK, now accept the touch event as normal.
        return super.onTouchEvent(event);
    }

    /**
     * Delegates to super unchanged; the override only gives onTouchEvent a click to report.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
