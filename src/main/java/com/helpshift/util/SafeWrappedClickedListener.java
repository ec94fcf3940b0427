/*
 * Wraps a click listener so that any Exception from its onClick is logged through HSLogger instead
 * of reaching the view system; Errors still propagate.
 */
package com.helpshift.util;

import android.view.View;

import com.helpshift.log.HSLogger;

public class SafeWrappedClickedListener implements View.OnClickListener {

    private static final String TAG = "SafeWrapClickListener";

    private final View.OnClickListener wrappedClickListener;

    public SafeWrappedClickedListener(View.OnClickListener wrappedClickListener) {
        this.wrappedClickListener = wrappedClickListener;
    }

    @Override
    public void onClick(View v) {
        try {
            // A null wrapped listener throws NullPointerException here, which is caught and
            // logged.
            this.wrappedClickListener.onClick(v);
        } catch (Exception ex) {
            HSLogger.e(TAG, "Error handling click", ex);
        }
    }

}
