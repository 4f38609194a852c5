/*
 * Shows a web page listing apps inside the activity, with a back button and a blocking
 * "Loading..." dialog while the page loads. The activity must call init before willLoad, because
 * init fetches the WebView and installs the client whose callbacks dismiss the dialog. willLoad
 * then resets the loading and closed flags and starts the request. These flags, shared with the
 * WebView callbacks, limit a load error to at most one alert per load and let closing reach the
 * activity's closeAppList only once per load. destroy releases the WebView and drops the activity
 * reference.
 */
package net._1am.android.drawing.app.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net._1am.android.drawing.app.DrawingAppActivity;
import net._1am.android.drawing.app.R;

public class AppListView extends LinearLayout implements View.OnClickListener {

	private static final String LOG_TAG = AppListView.class.getName();

	private DrawingAppActivity parent;
	private View view;
	private Button backButton;
	private WebView webView;
	
	private ProgressDialog loadingDialog;
	private boolean loading;
	private boolean closed;
	
	public AppListView(DrawingAppActivity parent) {
		super(parent, null);
		this.parent = parent;
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as the root, the layout is attached as children of this view, and the returned
		// root is kept for the findViewById lookups below.
		this.view = inflater.inflate(R.layout.app_list, this);		
	}
	
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}
	
	public void init() {
		// Buttons are set up first, because initFonts styles the back button only after
		// initButtons has stored it.
		initButtons();
		initFonts();
		
		webView = getWebView();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(LOG_TAG, "onPageFinished; loading=" + loading);
				super.onPageFinished(view, url);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				loading = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d(LOG_TAG, "onReceivedError; loading=" + loading + "; closed=" + closed);
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// Only an error during a load started by willLoad, before the view has closed,
				// raises the alert. Clearing loading keeps later errors from the same page silent.
				if (loading && !closed) {
					//alert user
					Log.d(LOG_TAG, "onReceivedError; showing alert dialog");
					loading = false;
				    AlertDialog alertDialog = new AlertDialog.Builder(parent).create();
				    alertDialog.setMessage("An unexpected error occurred.  Please check your internet connection and try again.");
				    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							close();
						}
					});
				    alertDialog.show();
				}
			}
		});
	}
	
	protected void initFonts() {
		TextView titleTextView = (TextView) view.findViewById(R.id.appListTitleTextView);
		titleTextView.setTypeface(parent.getFont());
		if (backButton != null) {
			backButton.setTypeface(parent.getFont());
		}
	}
	
	protected void initButtons() {
		backButton = getBackButton();
		if (backButton != null) {
			backButton.setOnClickListener(this);
		}
	}
	
	protected Button getBackButton() {
		Button toReturn = (Button) view.findViewById(R.id.appListBackButton);
		
		// ColorStateList uses the first state set that matches, so pressed (black text) is listed
		// before enabled (white text).
		int[][] states = new int[2][1];
		states[0][0] = android.R.attr.state_pressed;
		states[1][0] = android.R.attr.state_enabled;
		ColorStateList colorList = new ColorStateList(states, new int[] {Color.BLACK, Color.WHITE});
		toReturn.setTextColor(colorList);
		
		// Filtering with CLEAR mode drops the background drawable's pixels, so only the text
		// shows.
		toReturn.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		return toReturn;
	}
	
	protected WebView getWebView() {
		return (WebView) view.findViewById(R.id.appListWebView);
	}
	
	public void willLoad() {
		loading = true;
		closed = false;

		loadingDialog = new ProgressDialog(parent);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		// The site name is inserted into the query string as it is.
		String url = String.format("http://www.apps-site.example/apps/android/?mob=1&app=%s", parent.getSiteName());
		webView.loadUrl(url);
	}
	public void didLoad() {
		//nothing to do here		
	}

	/**
	 * Setting closed also stops the error callback from alerting once the user has left.
	 */
	private void close() {
		if (!closed) {
			closed = true;
			parent.closeAppList();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			close();
		}
	}
	
	public void destroy() {
		removeAllViews();
		webView.destroy();
		
		parent = null;
	}
}
