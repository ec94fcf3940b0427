package com.brararen.extension.nativekeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Utility edit text class to disable the keyboard "previous" button
 */
public class CustomEditText extends EditText {

    /**
     * Constructor
     *
     * @param context The {@link Context}
     * @param attrs The {@link AttributeSet}
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Listen to the keyboard previous button, and pre-emptively stop the event
     * (ie don't let it bubble up) and then close the prompt
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Close the prompt without reporting it as cancelled
        NativeKeyboard.closePrompt(false);
        // Every key event reaches this before the IME, not only "previous", so any key closes the
        // prompt; returning true consumes it so the activity never sees it.
        return true;
    }
}
