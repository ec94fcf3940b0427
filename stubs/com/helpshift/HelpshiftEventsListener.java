package com.helpshift;

import java.util.Map;

/** Stand-in for the Helpshift support SDK (a hosted support service, not served here): told of the SDK's events. */
public interface HelpshiftEventsListener {

	void onEventOccurred(String eventName, Map<String, Object> data);

	void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason);
}
