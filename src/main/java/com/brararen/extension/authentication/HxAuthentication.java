/*
 * Signs the player into Play Games with GoogleSignIn and reports the result to Haxe callbacks.
 * authenticate always tries a silent sign-in first; if that fails, it either launches the sign-in
 * UI or, when silent, reports signed out. Results go through handleAuthenticationChanged, which
 * looks up the current player and posts a four-argument callback through callbackHandler. The
 * callbacks, the client and the resume flag are shared static state, and onResume repeats a silent
 * sign-in after an attempt has completed. Set the callbacks before calling authenticate, and call
 * authenticate before signOut, since signOut uses the client that authenticate creates.
 */
package com.brararen.extension.authentication;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.velritor.extension.Extension;
import org.velritor.lime.HaxeObject;

public class HxAuthentication extends Extension {

	private static HaxeObject authenticationChangedCallback;
	private static HaxeObject authenticationUIShownCallback;
	private static GoogleSignInClient signInClient;
	/**
	 * Request code passed to startActivityForResult when the sign-in UI is launched.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * True once a sign-in attempt has completed, so that onResume retries silently; it is reset at
	 * the start of each attempt.
	 */
	private static boolean shouldAuthenticateOnResume;

	private static final String TAG = "HxAuthentication::trace";

	public static void setAuthenticationChangedCallback( HaxeObject callback ) {
		authenticationChangedCallback = callback;
	}

	public static void setAuthenticationUIShownCallback( HaxeObject callback ) {
		authenticationUIShownCallback = callback;
	}

	public static void authenticate( final boolean silently ) {
		mainActivity.runOnUiThread( new Runnable() {
			public void run() {
				Log.d( TAG, "Authenticating google play services (silently: " + silently + ")..." );
				// Cleared so that a resume while this attempt is still pending does not start a
				// second one.
				shouldAuthenticateOnResume = false;
				// Builds a fresh client on each call and asks for a server auth code for the
				// configured server app id; that code is later passed to the callback.
				GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN )
						.requestServerAuthCode( mainActivity.getString( R.string.google_play_services_server_app_id ) )
						.build();
				signInClient = GoogleSignIn.getClient( mainActivity, signInOptions );
				Task<GoogleSignInAccount> task = signInClient.silentSignIn();
				task.addOnCompleteListener( mainActivity, new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete( Task<GoogleSignInAccount> task ) {
						// Set on every completion, so the next resume, including the return from
						// the sign-in UI, runs another silent sign-in.
						shouldAuthenticateOnResume = true;

						if( task.isSuccessful() ) {
							GoogleSignInAccount signedInAccount = task.getResult();
							Log.d( TAG, "Silent signed in succeeded." );
							handleAuthenticationChanged( signedInAccount );
						} else {
							Log.d( TAG, "Silent signed in NOT succeeded. Will show sign-in UI? " + !silently );
							if( !silently ) {
								if( authenticationUIShownCallback != null ) {
									callbackHandler.post( new Runnable() {
										@Override
										public void run() {
											Log.d( TAG, "call authenticationUIShownCallback" );
											// Tells the Haxe side that the interactive sign-in UI
											// is about to appear.
											authenticationUIShownCallback.call0( "call0" );
										}
									} );
								}

								Intent intent = signInClient.getSignInIntent();
								mainActivity.startActivityForResult( intent, RC_SIGN_IN );
							} else {
								// A failed silent attempt is reported as signed out.
								handleAuthenticationChanged( null );
							}
						}
					}
				} );
			}
		} );
	}

	public static void signOut() {
		// On success, reports signed out through the callback; on failure it only logs.
		signInClient.signOut().addOnCompleteListener(
				mainActivity,
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete( Task<Void> task ) {
						if( task.isSuccessful() ) {
							Log.d( TAG, "Sign-out successfully" );
							handleAuthenticationChanged( null );
						} else if( task.getException() != null ) {
							Log.d( TAG, "Sign-out failed with exception: " + task.getException().toString() );
						}
					}
				} );
	}

	@Override
	public void onResume() {
		Log.d( TAG, "onResume HxAuthentication, shouldAuthenticateOnResume: " + shouldAuthenticateOnResume );
		super.onResume();
		if( shouldAuthenticateOnResume ) {
			authenticate( true );
		}
	}

	private static void handleAuthenticationChanged( final GoogleSignInAccount signedInAccount ) {
		// Without a callback nothing happens, not even the games client setup.
		if( authenticationChangedCallback == null ) {
			return;
		}

		if( signedInAccount != null ) {
			GamesClient gamesClient = Games.getGamesClient( mainActivity, signedInAccount );
			// Play Games popups are attached to the activity's content view and shown at the top
			// centre.
			gamesClient.setViewForPopups( mainActivity.findViewById( android.R.id.content ) );
			gamesClient.setGravityForPopups( Gravity.TOP | Gravity.CENTER_HORIZONTAL );

			Task<Player> playerTask = Games.getPlayersClient( mainActivity, signedInAccount ).getCurrentPlayer();
			playerTask.addOnSuccessListener( new OnSuccessListener<Player>() {
				@Override
				public void onSuccess( final Player player ) {
					callbackHandler.post( new Runnable() {
						@Override
						public void run() {
							// Arguments are the signed-in flag, player id, display name and server
							// auth code; signed-out reports pass false and empty strings.
							authenticationChangedCallback.call4( "call4",
									true,
									player.getPlayerId(),
									player.getDisplayName(),
									signedInAccount.getServerAuthCode() );
						}
					} );
				}
			} );
		} else {
			callbackHandler.post( new Runnable() {
				@Override
				public void run() {
					Log.d( TAG, "handleAuthenticationChanged: not authenticated" );
					authenticationChangedCallback.call4( "call4", false, "", "", "" );
				}
			} );
		}
	}
}
