/*
 * Asks for a username and password and keeps them between showings. willLoad fills the fields from
 * the stored values, and didLoad then sets ok to false. OK copies the field text into the stored
 * values and sets ok; cancel leaves ok false. Either button then calls the activity's
 * closeUserCredentials, so the caller reads isOk, getUsername and getPassword once the form
 * closes.
 */
package net._1am.android.drawing.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net._1am.android.drawing.app.DrawingAppActivity;
import net._1am.android.drawing.app.R;

public class UserCredentialsView extends LinearLayout implements View.OnClickListener {

	// view
	private DrawingAppActivity parent;
	private View view;
	private TextView titleTextView;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private Button okButton;
	private Button cancelButton;
	
	// state/data
	private String username;
	private String password;
	private boolean ok;
	
	public UserCredentialsView(DrawingAppActivity parent) {
		super(parent, null);
		this.parent = parent;
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(R.layout.user_credentials, this);
		
		titleTextView = (TextView) this.view.findViewById(R.id.userCredentialsTitleTextView);
		titleTextView.setTypeface(this.parent.getFont());

		usernameEditText = (EditText) this.view.findViewById(R.id.userCredentialsUsernameEditText);

		passwordEditText = (EditText) this.view.findViewById(R.id.userCredentialsPasswordEditText);
		
		okButton = (Button) this.view.findViewById(R.id.userCredentialsOkButton);
		okButton.setTypeface(this.parent.getFont());
		okButton.setOnClickListener(this);
		
		cancelButton = (Button) this.view.findViewById(R.id.userCredentialsCancelButton);
		cancelButton.setTypeface(this.parent.getFont());
		cancelButton.setOnClickListener(this);
		
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isOk() {
		return ok;
	}
	
	/**
	 * A null stored value leaves its field unchanged, so text from an earlier showing can stay in
	 * it.
	 */
	public void willLoad() {
	    if (this.username != null) {
	        usernameEditText.setText(this.username);
	    }
	    if (this.password != null) {
	        passwordEditText.setText(this.password);
	    }
	}
	
	/**
	 * The reset happens after loading, so an OK from an earlier showing is not read as confirming
	 * this one.
	 */
	public void didLoad() {
		this.ok = false;
	}

	@Override
	public void onClick(View v) {
		
		// hide soft keyboard
		InputMethodManager inputMgr = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(this.usernameEditText.getWindowToken(), 0);
		// Both fields are asked, so the keyboard closes whichever of them had focus.
		inputMgr.hideSoftInputFromWindow(this.passwordEditText.getWindowToken(), 0);
		
		if (v == okButton) {
			this.ok = true;
			this.username = usernameEditText.getText().toString();
			this.password = passwordEditText.getText().toString();
		} else if (v == cancelButton) {
			this.ok = false;
		}
		// The activity is told for both buttons; ok is what tells a confirmation apart from a
		// cancel.
		parent.closeUserCredentials();
	}
	
	public void destroy() {
		removeAllViews();
		this.parent = null;
	}
}
