/*
 * Stand-in for the in-app billing result of the app store (see IabHelper): a response code,
 * 0 meaning success.
 */
package de.beltano.drumherum.utils;

public class IabResult {

	private final int response;

	public IabResult(int response) {
		this.response = response;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
