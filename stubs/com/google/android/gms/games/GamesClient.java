package com.google.android.gms.games;

import android.view.View;

/**
 * Stand-in for Play Games services (a sign-in service, not rebuilt here): where the games popups
 * would show. No popup is shown here, so the settings are not kept.
 */
public class GamesClient {

	public void setViewForPopups(View view) {
	}

	public void setGravityForPopups(int gravity) {
	}
}
