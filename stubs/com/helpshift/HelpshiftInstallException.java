package com.helpshift;

/** Stand-in for the Helpshift support SDK (a hosted support service, not served here): install was refused. */
public class HelpshiftInstallException extends Exception {

	public HelpshiftInstallException(String message) {
		super(message);
	}
}
