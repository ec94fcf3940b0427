/*
 * Keeps string values under keys in the app's private SharedPreferences file "Backup" for Haxe
 * code, and reports each outcome through a HaxeObject callback. read, write and remove each post
 * their work to Extension.callbackHandler. Each holds staticLock while it touches the file.
 * Results arrive asynchronously: read calls call2 with the value and a status code, while write
 * and remove call call1 with a status code alone.
 */
package com.brararen.extension.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;

public class HxBackup extends Extension {

	private static final String TAG = "HxBackup";
	/**
	 * Shared monitor held by every posted read, write and remove, so a commit and a lookup never
	 * overlap.
	 */
	private static Object staticLock = new Object();
	
	/**
	 * Status codes sent to the Haxe callbacks: positive means success, zero or negative means
	 * failure.
	 */
	public static final int CALLBACK_ERROR_SERVICES_UNAVAILABLE = -1;
	public static final int CALLBACK_ERROR_UNSPECIFIED = 0;
	public static final int CALLBACK_SUCCESS = 1;
	public static final int CALLBACK_ERROR_NO_ENTRY = -2;
	
	public static void read(final String key, final String keyFile, final HaxeObject callback) {
		Log.d(TAG, "Ask for authorization");
		callbackHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized(staticLock) {
						SharedPreferences preferences = mainActivity.getSharedPreferences("Backup", Context.MODE_PRIVATE);
						// The key is checked with contains() first, so a missing key reports
						// CALLBACK_ERROR_NO_ENTRY rather than a null value with CALLBACK_SUCCESS.
						boolean containsKey = preferences.contains(key);
						
						if (containsKey) {
							callback.call2("call2", preferences.getString(key,null), CALLBACK_SUCCESS);
						}
						else {
							callback.call2("call2", null, CALLBACK_ERROR_NO_ENTRY);
						}
					}
				}
				catch(Throwable exception) {
					callback.call1("call1", CALLBACK_ERROR_UNSPECIFIED);
				}
			}
		});
	}

	public static void write(final String key, final String value, final HaxeObject callback) {
		
		callbackHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized(staticLock) {
					try {
						SharedPreferences.Editor editor = mainActivity.getSharedPreferences("Backup", Context.MODE_PRIVATE).edit();
						// commit() writes synchronously and returns false when the write fails,
						// which is reported as CALLBACK_ERROR_UNSPECIFIED.
						boolean commit = editor.putString(key,value).commit();
						
						if (!commit) {
							callback.call1("call1", CALLBACK_ERROR_UNSPECIFIED);
						}
						else {
							callback.call1("call1", CALLBACK_SUCCESS);
						}
					}
					catch(Throwable exception) {
						callback.call1("call1", CALLBACK_ERROR_UNSPECIFIED);
					}
				}
			}
			});
	}	
	
	public static void remove(final String key, final HaxeObject callback) {	
		callbackHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized(staticLock) {
					try {
						SharedPreferences.Editor editor = mainActivity.getSharedPreferences("Backup", Context.MODE_PRIVATE).edit();
						boolean commit = editor.remove(key).commit();
						
						if (!commit) {
							callback.call1("call1", CALLBACK_ERROR_UNSPECIFIED);
						}
						else {
							callback.call1("call1", CALLBACK_SUCCESS);
						}
					}
					catch(Throwable exception) {
						callback.call1("call1", CALLBACK_ERROR_UNSPECIFIED);
					}
				}
			}
			});
	}	

}
