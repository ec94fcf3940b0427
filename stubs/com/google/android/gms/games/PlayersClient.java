package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play Games services (a sign-in service, not rebuilt here): the players of the signed-in account. */
public class PlayersClient {

	private final GoogleSignInAccount account;

	PlayersClient(GoogleSignInAccount account) {
		this.account = account;
	}

	/** The signed-in account's own player. */
	public Task<Player> getCurrentPlayer() {
		// The account id doubles as the player id here; in Play Games the two differ.
		return Tasks.forResult(new Player(account.getId(), account.getDisplayName()));
	}
}
