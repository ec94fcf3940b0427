/*
 * Checks Reachability's connection answers. Setting the callback answers the current connection
 * type at once. Each connectivity broadcast then gets two answers: one from the receiver the
 * callback registers and one from the manifest's ReachabilityReceiver. The expected codes are 1
 * for Wi-Fi, 2 for mobile, 3 for ethernet and 0 when no network is active.
 */
package com.brararen.extension;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brararen.Launcher;
import com.brararen.cats.client.MainActivity;
import com.brararen.extension.reachability.Reachability;
import com.brararen.extension.reachability.ReachabilityReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReachabilityTest {

	private static NetworkInfo connected(int type) {
		// A NetworkInfo in CONNECTED state, marked available, with the given type and subtype 0.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void answersTheConnectionTypeAtOnceAndOnEachChange() {
		MainActivity activity = Launcher.launch(MainActivity.class, new Intent()).get();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		Launcher.Answers answers = new Launcher.Answers();

		// Before a callback is set, a change reaching the manifest's receiver sends nothing.
		new ReachabilityReceiver().onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		shadowOf(connectivity).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
		// The Wi-Fi network is set first, so the immediate answer is call1(1).
		Reachability.setReachabilityCallback(answers);
		assertEquals(Arrays.asList("call1(1)"), answers.calls);

		// Each row holds a network type and its expected answer; a negative type clears the active
		// network, which answers 0.
		int[][] changes = {
			{ConnectivityManager.TYPE_MOBILE, 2},
			{ConnectivityManager.TYPE_ETHERNET, 3},
			{-1, 0},
		};
		for (int[] change : changes) {
			// Clearing per change keeps each pair of answers apart from the previous change's.
			answers.calls.clear();
			shadowOf(connectivity).setActiveNetworkInfo(change[0] < 0 ? null : connected(change[0]));
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			Launcher.idle();
			// The receiver that the callback registered and the manifest's receiver both answer.
			assertEquals(Arrays.asList("call1(" + change[1] + ")", "call1(" + change[1] + ")"), answers.calls);
		}
	}
}
