package org.velritor.extension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

/**
 * Stand-in for the engine's extension base class. The engine's GameActivity sets the statics and
 * hands each lifecycle call on to every extension; an extension overrides the calls it needs.
 */
public class Extension {

	public static Activity mainActivity;
	public static Context mainContext;
	public static View mainView;
	public static AssetManager assetManager;
	/** Posts to the main thread, where the game's callbacks run. */
	public static Handler callbackHandler;

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onAttachedToWindow() {
	}

	public void onTrimMemory(int level) {
	}

	/** Returns whether the engine should go on handing the result to the other extensions. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	/** Returns whether the engine should go on handing the result to the other extensions. */
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		return true;
	}
}
