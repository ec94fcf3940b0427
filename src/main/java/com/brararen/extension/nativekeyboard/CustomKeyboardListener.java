package com.brararen.extension.nativekeyboard;

import android.graphics.Rect;
import android.widget.RelativeLayout;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;

/**
 * Listens for the virtual keyboard opening and closing
 */
public class CustomKeyboardListener  implements KeyboardVisibilityEventListener {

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
     *
     * @param layout           The layout shown above the keyboard
     * @param onNativeCallback The callback to report events to
     */
    public CustomKeyboardListener(RelativeLayout layout, HaxeObject onNativeCallback) {
        this.layout = layout;
        this.onNativeCallback = onNativeCallback;
    }

    @Override
    public void onVisibilityChanged(boolean isOpen) {
        if (isOpen) {
            // Determine size of screen *without* the keyboard showing.
            // Triggered after the IME is actually fully shown
            Rect r = new Rect();
            // Reached only when the keyboard reports open; a closing keyboard is ignored here.
            Extension.mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            // Now find height difference between: total height, top of visible area, bottom of visible area
            int heightDiff = Extension.mainActivity.getWindow().getDecorView().getRootView().getHeight() - (r.bottom - r.top);
            int keyboardHeight = layout.getMeasuredHeight();
        }
    }
}
