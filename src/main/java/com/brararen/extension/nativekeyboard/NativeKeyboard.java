package com.brararen.extension.nativekeyboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a floating single-line text prompt above the virtual keyboard and reports its
 * open, update and close events back to Haxe.
 */
public class NativeKeyboard extends Extension {

    /**
     * Supporting TAG
     */
    public static final String TAG = "NativeKeyboard";

    /**
     * Sent to Haxe as the decimal string in the "type" field of each JSON event, so these numbers
     * must match the Haxe side.
     */
    public static final int EVENT_TYPE_ON_OPEN_PROMPT = 0;
    public static final int EVENT_TYPE_ON_CLOSE_PROMPT = 1;
    public static final int EVENT_TYPE_ON_UPDATE = 2;
    public static final int EVENT_TYPE_ON_CANCEL_PROMPT = 3;

    /**
     * Static reference to the outer layout that contains our actual layout
     */
    private static RelativeLayout outerLayout;

    /**
     * Static reference to our layout so we can trigger on/off status
     */
    private static RelativeLayout innerLayout;

    /**
     * Android system level layout listener, informs us when something changes in the app visual layout
     */
    private static CustomGlobalLayoutListener layoutListener;

    /**
     * Android system level keyboard open/close listener
     */
    private static CustomKeyboardListener keyboardListener;

    /**
     * Registration handle for {@link #keyboardListener}
     */
    private static Unregistrar keyboardListenerUnregistrar;

    /**
     * Static reference to the main application context.  Note that this is OS-level app context and
     * can only be assumed to be an application context, not a activity-specific context
     */
    private static Context context;
    /**
     * Static reference to the main application root view, taken from the activity's decor view
     */
    private static View mainView;

    /**
     * Static reference to our secondary view
     */
    private static View nkView;

    /**
     * Callback for firing events back to Haxe
     */
    private static HaxeObject onNativeCallback;

    /**
     * Tracks prompt text for open and close purpose
     */
    private static String promptText = "";

    /**
     * Dedicated button to submit the prompt
     */
    private static ImageView submitButton;

    /**
     * The edit text to use
     */
    private static CustomEditText floatingEditText;

    /**
     * Initialize applicable objects ahead of the first prompt
     *
     * @param inCallback The callback to report events to.
     */
    public static void initialize(HaxeObject inCallback) {
        // Must be called before showPrompt or closePrompt, which use the views and callback set
        // here without null checks.
        onNativeCallback = inCallback;

        // Find top application context window (mainContext is not activity based and can only be used for app level stuff)
        context = Extension.mainContext.getApplicationContext();

        //Grab the main activity view
        mainView = Extension.mainActivity.getWindow().getDecorView();

        // Get our layout and inflate it via the application context
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent; the same view is added and removed on every prompt, so its
        // state persists between prompts.
        nkView = inflater.inflate(R.layout.nk_layout, null);

        // This parent layout covers the underlying app to allow us to monitor for background taps
        outerLayout = nkView.findViewById(R.id.OuterLayout);
        innerLayout = nkView.findViewById(R.id.InnerLayout);

        // Grab all of our critical graphical elements
        floatingEditText = nkView.findViewById(R.id.FloatingEditText);
        submitButton = nkView.findViewById(R.id.SubmitButton);

        // Create our system level listeners which allow us to reposition our keyboard - linking them to OUR layout
        layoutListener = new CustomGlobalLayoutListener(innerLayout, onNativeCallback);
        // Both listeners move the inner layout only, while the outer layout stays full size to
        // catch taps outside the prompt.
        keyboardListener = new CustomKeyboardListener(innerLayout, onNativeCallback);

        /**
         * Text watcher which reports the current text to Haxe any time the user adds/edits/etc a character.
         */
        floatingEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                JSONObject root = new JSONObject();
                try {
                    // Fires for every change, including the programmatic setText in showPrompt, so
                    // Haxe gets an update event at each open too.
                    root.put("type", String.valueOf(EVENT_TYPE_ON_UPDATE));
                    root.put("text", s);
                    // Only updates Haxe; closePrompt reads the field's text for a close that is
                    // not a cancel.
                    NativeKeyboard.onNativeCallback.call1("call1", root.toString());
                } catch (JSONException e) {
                    Log.e(TAG, "closePrompt() Invalid JSON string: " + root, e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Called to open the virtual keyboard
     *
     * @param inText The complete text to add to the field
     */
    public static void showPrompt(String inText) {
        // Cache away the text now, at least in case it is updated between now and auto-close
        promptText = inText;

        // Hook up a custom touch listener so that we can close the keyboard if the user touches anywhere NOT on the
        // keyboard (which passes through to topmost layer)
        outerLayout.setOnTouchListener(new View.OnTouchListener() {
            // Any touch on the outer layout closes the prompt, since it covers the app behind the
            // prompt.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Close and do NOT cancel a touch off
                closePrompt(false);

                // Always report true
                return true;
            }
        });

        // Trigger a full close if the submit button is touched
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Because closePrompt relies on promptText, we have to cache away the current text
                promptText = floatingEditText.getText().toString();
                closePrompt(false);
            }
        });

        // Track our various system level state changing events.  We can now run the custom listeners
        // against the main application root view
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The handle is kept so closePrompt can unregister; a second showPrompt without a close
        // replaces it and the first registration is never released.
        keyboardListenerUnregistrar = KeyboardVisibilityEvent.registerEventListener(Extension.mainActivity, keyboardListener);

        // Run these on the UI thread so we can act directly on the views and the IME
        Extension.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Resize the window when the IME is shown
                Extension.mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                // Tell the OS we are fullscreen
                Extension.mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // Add $nkView to the main root view, only if it is not attached yet
                if (nkView.getParent() == null) {
                    ((ViewGroup) mainView).addView(nkView);
                }

                // Apply our text now and place the cursor at the end
                floatingEditText.setText(promptText);
                // Uses promptText, so a null inText fails here.
                floatingEditText.setSelection(promptText.length());

                // Request focus to the proper text field
                floatingEditText.requestFocus();

                // Finally, pull in the IME explicitly
                InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks the IME to open after focus is set; the visibility listener
                // reacts once it is shown.
                imm.showSoftInput(floatingEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        JSONObject root = new JSONObject();
        try {
            root.put("type", String.valueOf(EVENT_TYPE_ON_OPEN_PROMPT));
            // Sent right away from the calling thread, possibly before the posted UI work has run.
            onNativeCallback.call1("call1", root.toString());
        } catch(JSONException e) {
            Log.e(TAG, "openPrompt() Invalid JSON string: " + root, e);
        }
    }

    /**
     * Called to close the keyboard window.
     *
     * @param inCancel Whether the prompt is reported as cancelled
     */
    public static void closePrompt(boolean inCancel) {
        // Release our system level listeners where needed
        if (null != keyboardListenerUnregistrar) {
            // Not cleared afterward, so a repeated close unregisters the same handle again.
            keyboardListenerUnregistrar.unregister();
        }
        // Must match the listener added in showPrompt so repeated prompts do not stack layout
        // listeners.
        mainView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

        // Detach our element listeners too; they get re-attached again on the next showPrompt
        outerLayout.setOnTouchListener(null);
        submitButton.setOnClickListener(null);

        // Remove $nkView and hide the IME on the UI thread
        Extension.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only remove our secondary view if it is still attached
                if (nkView.getParent() != null) {
                    ((ViewGroup) mainActivity.getWindow().getDecorView()).removeView(nkView);
                }

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the main view's token, since hiding needs a window token and not the edit
                // text's focus.
                imm.hideSoftInputFromWindow(mainView.getWindowToken(), 0);
            }
        });

        // Report back the final text field
        JSONObject root = new JSONObject();
        try {
            root.put("type", String.valueOf(inCancel ? EVENT_TYPE_ON_CANCEL_PROMPT : EVENT_TYPE_ON_CLOSE_PROMPT));
            // A close reports the field's current text; a cancel reports promptText, the text
            // given to showPrompt.
            if (!inCancel) promptText = floatingEditText.getText().toString();
            root.put("text", promptText);
            onNativeCallback.call1("call1", root.toString());
        } catch(JSONException e) {
            Log.e(TAG, "closePrompt() Invalid JSON string: " + root, e);
        }
    }

    /**
     * Root extension framework function - app is going away, let's try to clean up after ourselves
     */
    @Override
    public void onStop() {
        super.onStop();

        // Close the prompt if our layout is found under the main view
        if (null != mainView && null != ((ViewGroup) mainView).findViewById(R.id.OuterLayout)) {
            // The outer layout is found only while the prompt view is attached to the decor view.
            closePrompt(false);
        }
    }
}
