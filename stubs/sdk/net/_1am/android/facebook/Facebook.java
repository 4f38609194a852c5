// Stand-in for the Facebook SDK that the app calls (sign-in and Graph requests); not the real
// SDK. authorize grants a token at once, and request needs that token; nothing is sent.
package net._1am.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Facebook {

	public interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	private final String appId;
	private volatile String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Answers the listener on the main thread after this call returns.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				accessToken = UUID.randomUUID().toString();
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Empty, because authorize answers directly; the real SDK finishes sign-in here from the
	 * returned activity result.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * A Graph API call; refused until authorize has granted a token.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		if (accessToken == null) {
			throw new FacebookError("An active access token must be used to query " + graphPath + " for app " + appId);
		}
		return String.format("{\"id\":\"%s\"}", UUID.randomUUID());
	}
}
