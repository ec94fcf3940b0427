package com.google.android.ump;

/** Stand-in for the User Messaging Platform consent SDK (part of an ad service, not rebuilt here): the parameters of a consent request. */
public class ConsentRequestParameters {

	public static class Builder {

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
