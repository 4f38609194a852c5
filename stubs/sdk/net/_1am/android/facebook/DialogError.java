// Stand-in for the Facebook SDK's dialog error type; not the real SDK.
package net._1am.android.facebook;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
