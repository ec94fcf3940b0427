package com.google.android.gms.ads;

import java.util.UUID;

/** Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): what served one ad: a new response id each load, served by the stand-in's own network. */
public class ResponseInfo {

	public static final String NETWORK = "Stand-in Network";

	private final String responseId = UUID.randomUUID().toString();
	private final AdapterResponseInfo adapter = new AdapterResponseInfo();

	public String getResponseId() {
		return responseId;
	}

	public String getMediationAdapterClassName() {
		return AdapterResponseInfo.class.getName();
	}

	public AdapterResponseInfo getLoadedAdapterResponseInfo() {
		return adapter;
	}

	public static class AdapterResponseInfo {

		public String getAdSourceName() {
			return NETWORK;
		}
	}
}
