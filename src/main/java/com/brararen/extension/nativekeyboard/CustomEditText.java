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
        // Every key event reaches this before the IME; other keys than back go on as usual
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyPreIme(keyCode, event);
        // Close the prompt once, on release, without reporting it as cancelled
        if (event.getAction() == KeyEvent.ACTION_UP) NativeKeyboard.closePrompt(false);
        // Returning true consumes both back events so the activity never sees them.
        return true;
    }
}
