package com.helpshift;

/** Stand-in for the Helpshift support SDK (a hosted support service, not served here): the Android version is too old. */
public class UnsupportedOSVersionException extends Exception {

	public UnsupportedOSVersionException(String message) {
		super(message);
	}
}
