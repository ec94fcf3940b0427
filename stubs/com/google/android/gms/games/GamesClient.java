package com.google.android.gms.games;

import android.view.View;

/** Stand-in for Play Games services (a sign-in service, not rebuilt here): where the games popups show. */
public class GamesClient {

	private View viewForPopups;
	private int gravityForPopups;

	public void setViewForPopups(View view) {
		viewForPopups = view;
	}

	public void setGravityForPopups(int gravity) {
		gravityForPopups = gravity;
	}
}
