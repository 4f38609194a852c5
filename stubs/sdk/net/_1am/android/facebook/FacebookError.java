// Stand-in for the Facebook SDK's error type; not the real SDK.
package net._1am.android.facebook;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
