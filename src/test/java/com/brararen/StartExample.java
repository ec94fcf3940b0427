package com.brararen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android does, on Robolectric: each flavour's MainActivity is launched, then
 * handed a deep link while it runs. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	/**
	 * Prints what a start logs instead of asserting it, so the output is read by hand.
	 */
	private void start(Class<? extends Activity> flavour, String link) {
		System.out.println("== " + flavour.getName());
		// ACTION_MAIN is the intent a home-screen launch sends.
		ActivityController<? extends Activity> controller = Launcher.launch(flavour, new Intent(Intent.ACTION_MAIN));
		for (String line : Launcher.logged("GameActivity")) {
			System.out.println(line);
		}
		System.out.println("BinkVideo: " + Launcher.logged("BinkVideo"));

		// Android pauses the running activity, hands it the new intent and resumes it.
		controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume();
		// Read only after resume(), once the VIEW intent has been delivered.
		System.out.println("Device.getOpenedFromURL() = " + Device.getOpenedFromURL());
		// pause() has to come first because the controller was left resumed above.
		controller.pause().stop().destroy();
	}

	@Test
	public void client() {
		start(com.brararen.cats.client.MainActivity.class, "cats://open/client?gift=42");
	}

	@Test
	public void dev2() {
		start(com.brararen.cats.dev2.MainActivity.class, "cats://open/dev2?gift=7");
	}
}
