/*
 * Keeps one static list of extensions, filled in onCreate in a fixed order; each later lifecycle
 * call walks that list in the same order. onDestroy tells the extensions before the activity's own
 * teardown, and every other call tells them after it.
 */
package org.velritor.lime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.velritor.extension.Extension;

/**
 * Stand-in for the engine's activity: loads the engine's native libraries, shows the game view,
 * sets the extensions' shared statics, creates the project's extensions and hands each lifecycle
 * call on to every one of them. The game itself is not here.
 */
public class GameActivity extends Activity {

	private static final String TAG = "GameActivity";

	protected static List<Extension> extensions;

	static {
		System.loadLibrary("binkvideo");
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		SurfaceView gameView = new SurfaceView(this);
		setContentView(gameView);

		Extension.mainActivity = this;
		Extension.mainContext = this;
		Extension.mainView = gameView;
		Extension.assetManager = getAssets();
		Extension.callbackHandler = new Handler(Looper.getMainLooper());

		extensions = new ArrayList<Extension>();
		extensions.add(new com.brararen.Device());
		extensions.add(new com.brararen.Firebase());
		extensions.add(new com.brararen.AppsFlyer());
		extensions.add(new com.brararen.SingularNative());
		extensions.add(new com.brararen.BinkVideo());
		extensions.add(new com.brararen.Share());
		extensions.add(new com.brararen.ads.GmaAds());
		extensions.add(new com.brararen.ads.UmpConsent());
		extensions.add(new com.brararen.extension.authentication.HxAuthentication());
		extensions.add(new com.brararen.extension.backup.HxBackup());
		extensions.add(new com.brararen.extension.facebook.Facebook());
		extensions.add(new com.brararen.extension.helpshift.HxHelpshift());
		extensions.add(new com.brararen.extension.nativekeyboard.NativeKeyboard());

		for (Extension extension : extensions) {
			extension.onCreate(state);
			Log.i(TAG, "started " + extension.getClass().getName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (Extension extension : extensions) {
			extension.onResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (Extension extension : extensions) {
			extension.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		for (Extension extension : extensions) {
			extension.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		for (Extension extension : extensions) {
			extension.onAttachedToWindow();
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		for (Extension extension : extensions) {
			extension.onTrimMemory(level);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Extension extension : extensions) {
			// Each extension's returned boolean is ignored here, so every extension gets the
			// result whatever the earlier ones answered.
			extension.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (Extension extension : extensions) {
			extension.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
