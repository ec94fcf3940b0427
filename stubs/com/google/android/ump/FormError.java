package com.google.android.ump;

/** Stand-in for the User Messaging Platform consent SDK (part of an ad service, not rebuilt here): an error of a consent request or form. */
public class FormError {

	public interface ErrorCode {
		int INTERNAL_ERROR = 1;
		int INTERNET_ERROR = 2;
		int INVALID_OPERATION = 3;
		int TIME_OUT = 4;
	}

	private final int errorCode;

	public FormError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
