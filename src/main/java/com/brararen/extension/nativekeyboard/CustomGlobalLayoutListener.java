package com.brararen.extension.nativekeyboard;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;

/**
 * Internal use class only.  It attaches itself to the root decor view and is triggered anytime
 * any visual state changed within the entire app.
 * <p>
 * Because showing/hiding the virtual keyboard is considered a visual change, this is used to
 * listen for those events.  Note that this is an indirect method of listening.
 */
class CustomGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Supporting tag
     */
    public static final String TAG = "CustomKeyboardListener";

    /**
     * Simple rectangle reused to hold the visible window dimensions
     */
    private final Rect windowVisibleDisplayFrame = new Rect();

    /**
     * Local reference to the actual layout we need to move
     */
    private RelativeLayout layout;

    /**
     * Listener for firing events back to the native app layer (and from there into Haxe) as needed
     */
    private HaxeObject onNativeCallback;

    /**
     * Constructor
     *
     * @param layout           The layout to keep at the bottom of the visible area
     * @param onNativeCallback The callback to report events to
     */
    public CustomGlobalLayoutListener(RelativeLayout layout, HaxeObject onNativeCallback) {
        this.layout = layout;
        this.onNativeCallback = onNativeCallback;
    }

    /**
     * Root function that handles tracking UI changes within the app.  When this function is
     * called, we check the visible size to determine the status of the virtual keyboard
     */
    @Override
    public void onGlobalLayout() {
        // Figure out how much of the screen is actually visible
        Extension.mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);

        // Force the child layout to move to stick to the bottom of the shortened screen
        float targetY = windowVisibleDisplayFrame.bottom - layout.getMeasuredHeight();
        // Pins the layout's top so its bottom meets the visible bottom, e.g. a visible bottom of
        // 1200 and a measured height of 150 gives a y of 1050.
        layout.setY(targetY);
        // Runs on every global layout pass, so the prompt follows the keyboard as it opens,
        // resizes or closes.
        layout.requestLayout();

        // Measure the visible area against the full height
        Rect r = new Rect();
        // Fills a fresh rect with the same frame as above rather than reusing the cached one.
        Extension.mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // Root view height minus the visible frame height, e.g. 1920 - 1200 = 720; the result is
        // not used further here.
        int heightDiff = Extension.mainActivity.getWindow().getDecorView().getRootView().getHeight() - (r.bottom - r.top);
        int keyboardHeight = layout.getMeasuredHeight();
    }
}
