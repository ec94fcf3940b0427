package com.singular.sdk;

/** Stand-in for the Singular attribution SDK (not served in a version with this API): its settings. */
public class SingularConfig {

	final String apiKey;
	final String secret;
	String customUserId;

	public SingularConfig(String apiKey, String secret) {
		this.apiKey = apiKey;
		this.secret = secret;
	}

	public SingularConfig withCustomUserId(String customUserId) {
		this.customUserId = customUserId;
		return this;
	}
}
