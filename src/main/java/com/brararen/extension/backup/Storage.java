/*
 * Locates, and creates when needed, a per-app folder in shared external storage: a fixed top-level
 * public directory, then a subfolder named after the app's label. The no-argument overloads use
 * Extension.mainActivity as the context. The file helpers only build a File path inside that
 * folder and do not create the file.
 */
package com.brararen.extension.backup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.velritor.extension.Extension;

public class Storage {

	public static String getAppName(Context ctx) {
		PackageManager pkgMgr = ctx.getPackageManager();
		// The per-app folder is named by the application label, not by the package name.
		return (String) pkgMgr.getApplicationLabel(ctx.getApplicationInfo());
	}
	public static String getAppName() {
		return getAppName(Extension.mainActivity);
	}

	public static File getExternalStorageDirectory(Context ctx) throws IllegalStateException, IOException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new IllegalStateException("External storage is not mounted");
		}
		
		File dir = Environment.getExternalStoragePublicDirectory("Brararen");
		// mkdirs is tried only when the folder is missing, so an existing folder never raises
		// IOException.
		if (!dir.exists())
		if (!dir.mkdirs()) {
			throw new IOException("Failed to create 'Brararen' external directory");
		}
		
		dir = new File(dir,getAppName(ctx));
		if (!dir.exists())
		if (!dir.mkdirs()) {
			throw new IOException("Failed to create 'Brararen/"+getAppName(ctx)+"' external directory");
		}
		
		return dir;
	}	
	
	public static File getExternalStorageDirectory() throws IllegalStateException, IOException {
		return getExternalStorageDirectory(Extension.mainActivity);
	}
	
	public static File getExternalStorageFile(Context ctx, String name) throws IllegalStateException, IOException {
		return new File(getExternalStorageDirectory(ctx),name);
	}
	
	public static File getExternalStorageFile(String name) throws IllegalStateException, IOException {
		return new File(getExternalStorageDirectory(),name);
	}

}
