/*
 * Hands either text or a capture of the app's GL surface to another app through an ACTION_SEND
 * intent, then tells the Haxe side it is done. init must run first, since present posts its
 * completion to the stored callback on the callback handler. The screenshot path reads the
 * framebuffer with glReadPixels, writes it as a PNG into the app's external files directory and
 * shares it through a FileProvider URI. Permission results reaching this extension are passed on
 * to the shared PermissionsManager.
 */
package com.brararen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;

public class Share  extends Extension {

	private static final String TAG = "Share";
	private static final String IMAGE_NAME = "screenshot.png";
    private static final int EVENT_TYPE_DONE = 1;
	/**
	 * Set by init and used by every present call; it stays null until init runs.
	 */
	private static HaxeObject callback;

	public static void init(final HaxeObject cb) {

		Log.d(TAG,"init()");
        callback = cb;
	}

	@Override
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Every permission result is forwarded to the PermissionsManager singleton before false is
		// returned.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);

		return false;
	}

	public static void presentText(final String text) {

		Log.d(TAG,"presentText()");

		present(text, false);
	}

	public static void presentScreenshot(final String text, final String title) {

		Log.d(TAG,"presentScreenshot()");

		present(text, true);
	}

	private static void present(final String text, final boolean sendScreenshot) {

		Log.d(TAG,"share()");

		final Context context = Extension.mainActivity.getApplicationContext();

		try {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (sendScreenshot) {
				// Capture the screen
				final View content = Extension.mainView.getRootView();
				// Four bytes per pixel for GL_RGBA with GL_UNSIGNED_BYTE, so a 1080x1920 view
				// needs 1080 * 1920 * 4 = 8,294,400 bytes.
				final ByteBuffer pixels = ByteBuffer.allocateDirect(content.getWidth() * content.getHeight() * 4);
				pixels.order(ByteOrder.LITTLE_ENDIAN);
				// Reads from the GL context current on the calling thread; GL returns rows
				// starting from the bottom of the surface.
				GLES20.glReadPixels(0, 0, content.getWidth(), content.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
				final byte[] lines = new byte[content.getWidth() * 4];
				for (int i = 0; i < content.getHeight() / 2; i++) {
					pixels.get(lines);
					System.arraycopy(pixels.array(), pixels.limit() - pixels.position(), pixels.array(), pixels.position() - content.getWidth() * 4, content.getWidth() * 4);
					System.arraycopy(lines, 0, pixels.array(), pixels.limit() - pixels.position(), content.getWidth() * 4);
				}
				((Buffer) pixels).rewind();

				// Save as PNG
				final File imgFile = new File(context.getExternalFilesDir(null), IMAGE_NAME);
				final FileOutputStream out = new FileOutputStream(imgFile);

				// ARGB_8888 also uses four bytes per pixel, so the buffer size matches the bitmap,
				// and copyPixelsFromBuffer reads from the buffer's position, which the rewind has
				// reset to zero.
				final Bitmap bm = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
				bm.copyPixelsFromBuffer(pixels);
				bm.compress(Bitmap.CompressFormat.PNG, 88, out);
				bm.recycle();

				out.flush();
				out.close();

				// The authority is the package name plus ".provider" and has to match a
				// FileProvider registered for the app; the read-grant flag below lets the
				// receiving app open the URI.
				final Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imgFile);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.setType("text/*");
				intent.putExtra(Intent.EXTRA_TEXT, text);
			}

			context.getApplicationContext().startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			Log.d(TAG, "Activity not found!");
		} catch (final Exception e) {
			Log.d(TAG, e.toString());
		}

        // Posted whether or not sharing succeeded, so the Haxe side always gets EVENT_TYPE_DONE
        // after a present call that gets past the context lookup.
        Extension.callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.call1("call1", EVENT_TYPE_DONE);
            }
        });
	}

}
