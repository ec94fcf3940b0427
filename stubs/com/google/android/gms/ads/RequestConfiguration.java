/*
 * Holds an immutable personalization state and maximum content rating. The Builder defaults these
 * to DEFAULT and an empty string, and toBuilder copies both back.
 */
package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the settings every request carries. */
public class RequestConfiguration {

	public enum PublisherPrivacyPersonalizationState {
		DEFAULT,
		ENABLED,
		DISABLED
	}

	private final PublisherPrivacyPersonalizationState personalizationState;
	private final String maxAdContentRating;

	private RequestConfiguration(PublisherPrivacyPersonalizationState personalizationState, String maxAdContentRating) {
		this.personalizationState = personalizationState;
		this.maxAdContentRating = maxAdContentRating;
	}

	public PublisherPrivacyPersonalizationState getPublisherPrivacyPersonalizationState() {
		return personalizationState;
	}

	public Builder toBuilder() {
		return new Builder().setPublisherPrivacyPersonalizationState(personalizationState).setMaxAdContentRating(maxAdContentRating);
	}

	public static class Builder {

		private PublisherPrivacyPersonalizationState personalizationState = PublisherPrivacyPersonalizationState.DEFAULT;
		private String maxAdContentRating = "";

		public Builder setPublisherPrivacyPersonalizationState(PublisherPrivacyPersonalizationState state) {
			personalizationState = state;
			return this;
		}

		public Builder setMaxAdContentRating(String rating) {
			maxAdContentRating = rating;
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration(personalizationState, maxAdContentRating);
		}
	}
}
