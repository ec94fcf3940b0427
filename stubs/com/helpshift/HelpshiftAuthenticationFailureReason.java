package com.helpshift;

/** Stand-in for the Helpshift support SDK (a hosted support service, not served here): why a user's authentication failed. */
public enum HelpshiftAuthenticationFailureReason {
	AUTH_TOKEN_NOT_PROVIDED,
	INVALID_AUTH_TOKEN,
	UNKNOWN
}
