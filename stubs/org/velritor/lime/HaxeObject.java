package org.velritor.lime;

import android.util.Log;

/**
 * Stand-in for the engine's handle on a Haxe object. The game's Haxe side is not here, so each
 * call is only logged; the start example and the tests subclass it to read the answers.
 */
public class HaxeObject {

	private static final String TAG = "HaxeObject";

	public Object call0(String function) {
		Log.d(TAG, function + "()");
		// Always null here, unlike a real Haxe call's result.
		return null;
	}

	public Object call1(String function, Object arg0) {
		Log.d(TAG, function + "(" + arg0 + ")");
		return null;
	}

	public Object call2(String function, Object arg0, Object arg1) {
		Log.d(TAG, function + "(" + arg0 + ", " + arg1 + ")");
		return null;
	}

	public Object call4(String function, Object arg0, Object arg1, Object arg2, Object arg3) {
		Log.d(TAG, function + "(" + arg0 + ", " + arg1 + ", " + arg2 + ", " + arg3 + ")");
		return null;
	}
}
