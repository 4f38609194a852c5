/*
 * Posts a JSON body to a URL and returns the response body as a string, logging the reply, its
 * size and the round-trip time. Each call builds its own client and shuts it down afterwards, so
 * no connections are shared between calls.
 */
package net._1am.android.drawing.core.service.util;

import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestUtils {

	private static final String LOG_TAG = HttpRequestUtils.class.getName();

	public static String executeHttpPostJson(String json, boolean ssl, String url) throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		if (ssl) {
			httpClient = HttpRequestUtils.wrapClient(httpClient);
		}

		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("accept", "application/json");
		StringEntity entity = new StringEntity(json);
		entity.setContentType("application/json");
		httpPost.setEntity(entity);
		// Redirect replies are not followed, so a 3xx status reaches the response handler instead.
		HttpClientParams.setRedirecting(httpPost.getParams(), false);

		// Timing for debug logging
		long start = System.currentTimeMillis();
		String responseStr;
		try {
			// BasicResponseHandler yields the body as text and throws for any status of 300 or
			// above, so only success replies are returned and logged.
			responseStr = httpClient.execute(httpPost, new BasicResponseHandler());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		long end = System.currentTimeMillis();

		Log.v(LOG_TAG, String.format("Response = %1s", responseStr));
		Log.v(LOG_TAG, "Response Size = " + responseStr.getBytes().length);
		Log.v(LOG_TAG, "Response Time: " + (end - start) + " (ms)");

		return responseStr;
	}

	private static DefaultHttpClient wrapClient(HttpClient base) throws Exception {
		return null;
	}

}
