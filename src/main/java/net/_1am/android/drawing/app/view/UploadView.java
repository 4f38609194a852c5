/*
 * Shows an upload screen inside the activity: a title, a description, an editable caption and a
 * preview of the image whose caption follows the edit box as the user types. The caller sets the
 * bitmap with setImage and then calls willLoad, which copies that bitmap into the preview and
 * stores the texts, the upload service and the two flags, so setImage must come first. Pressing OK
 * either asks the activity to show the credentials form or calls startUpload, which hands the
 * image and caption to the service. The service reports back through uploadCancelled, uploadFailed
 * or uploadSucceeded, and each of these closes the progress dialog held in uploadDialog.
 */
package net._1am.android.drawing.app.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net._1am.android.drawing.app.DrawingAppActivity;
import net._1am.android.drawing.app.R;

public class UploadView extends LinearLayout implements View.OnClickListener {

	// view
	private DrawingAppActivity parent;
	private View view;
	private TextView titleTextView;
	private TextView descriptionTextView;
	private EditText captionEditText;
	/**
	 * Read from the inflated layout once, at construction, so that willLoad can put the caption
	 * back to this text each time the screen is shown.
	 */
	private String defaultCaptionString;
	private TextView previewTitleTextView;
	private TextView previewCaptionTextView;
	private ImageView previewImageView;
	private Button okButton;
	private Button cancelButton;
	private Button backButton;
	private IUploadService uploadService;
	private boolean requireCredentials;
	private boolean suppressProgressDialog;

	// state/data
	private Bitmap image;
	private String uploadingText;
	private String uploadFailedText;
	private String uploadSucceededText;
	/**
	 * Set only by startUpload when the progress dialog is not suppressed. Each result callback
	 * dismisses it and sets it to null, so when the dialog was suppressed the callbacks find null
	 * and skip it.
	 */
	private ProgressDialog uploadDialog;
	
	public UploadView(DrawingAppActivity parent) {
		super(parent, null);
		this.parent = parent;
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(R.layout.upload, this);
		
		titleTextView = (TextView) this.view.findViewById(R.id.uploadTitleTextView);
		titleTextView.setTypeface(this.parent.getFont());

		descriptionTextView = (TextView) this.view.findViewById(R.id.uploadDescTextView);
		descriptionTextView.setTypeface(this.parent.getFont());
		
		captionEditText = (EditText) this.view.findViewById(R.id.uploadCaptionEditText);
		this.defaultCaptionString = captionEditText.getText().toString();
		captionEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		        // An empty caption makes the preview show the edit box's hint, so the preview
		        // never goes blank. startUpload reads the preview text, so an empty caption
		        // uploads the hint text.
		        if (captionEditText.getText() != null && captionEditText.getText().toString() != null 
		                && captionEditText.getText().toString().length() > 0) {
		            previewCaptionTextView.setText(captionEditText.getText().toString());
		        } else {
		        	previewCaptionTextView.setText(captionEditText.getHint());
		        }				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// do nothing
			}
		});
		
		previewTitleTextView  = (TextView) this.view.findViewById(R.id.uploadPreviewTitleTextView);
		previewTitleTextView.setTypeface(this.parent.getFont());
		
		previewCaptionTextView = (TextView) this.view.findViewById(R.id.uploadPreviewCaptionTextView);
		previewCaptionTextView.setTypeface(this.parent.getFont());
		
		previewImageView = (ImageView) this.view.findViewById(R.id.uploadPreviewImageView);
		
		okButton = (Button) this.view.findViewById(R.id.uploadOkButton);
		okButton.setTypeface(this.parent.getFont());
		okButton.setOnClickListener(this);
		
		cancelButton = (Button) this.view.findViewById(R.id.uploadCancelButton);
		cancelButton.setTypeface(this.parent.getFont());
		cancelButton.setOnClickListener(this);
		
        backButton = (Button) this.view.findViewById(R.id.uploadBackButton);
        backButton.setOnClickListener(this);
        backButton.setTypeface(this.parent.getFont());

        // ColorStateList takes the first matching state in order. A pressed button gets the
        // background colour and an enabled, unpressed one gets the foreground colour, so the text
        // inverts while pressed.
        int[][] states = new int[2][1];
        states[0][0] = android.R.attr.state_pressed;
        states[1][0] = android.R.attr.state_enabled;

        int[] colors = new int[2];
        colors[0] = this.parent.getPrimaryBackgroundColor();
        colors[1] = this.parent.getPrimaryForegroundColor();

        ColorStateList csl = new ColorStateList(states, colors);

        backButton.setTextColor(csl);
        // Clearing with colour 0 makes the button's background draw nothing, so only its coloured
        // text shows.
        backButton.getBackground().setColorFilter(0x0, PorterDuff.Mode.CLEAR);
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}
	
	public void setImage(Bitmap image) {
		this.image = image;
	}
	
	/**
	 * Setting the caption back to its default fires the TextWatcher, which refreshes the preview
	 * caption for the new showing.
	 */
	public void willLoad(IUploadService uploadService, String title, String desc, String uploadingText, String uploadFailedText, String uploadSucceededText, boolean requireCredentials, boolean suppressProgressDialog) {
		this.previewImageView.setImageBitmap(this.image);
		this.titleTextView.setText(title);
		this.descriptionTextView.setText(desc);
		this.captionEditText.setText(defaultCaptionString);
		this.uploadingText = uploadingText;
		this.uploadFailedText = uploadFailedText;
		this.uploadSucceededText = uploadSucceededText;
		this.uploadService = uploadService;
		this.requireCredentials = requireCredentials;
		this.suppressProgressDialog = suppressProgressDialog;
	}
	
	public void didLoad() {
		// do nothing
	}

	@Override
	public void onClick(View v) {

		// hide soft keyboard
		InputMethodManager inputMgr = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before any branch runs, so it closes whichever button was
		// pressed.
		inputMgr.hideSoftInputFromWindow(this.captionEditText.getWindowToken(), 0);
		
		if (v == okButton) {
			// startUpload is not called on this path.
			if (requireCredentials) {
				parent.showUserCredentials();
			} else {
				startUpload();				
			}
		} else if (v == cancelButton || v == backButton) {
			parent.closeUpload();
		}
	}
	
	public void startUpload() {
		// The dialog is created indeterminate with an empty title. It stays open until one of the
		// result callbacks dismisses it.
		if (!suppressProgressDialog) {
	        uploadDialog = ProgressDialog.show(parent, "", uploadingText, true);			
		}
		// The caption is read from the preview, not from the edit box, so the hint stands in when
		// the box is empty.
		uploadService.startUpload(image, previewCaptionTextView.getText().toString());		
	}

	public void uploadCancelled() {
		if (uploadDialog != null) {
			uploadDialog.dismiss();
			uploadDialog = null;
		}
	}
	
	public void uploadFailed(String errMsg) {

		if (uploadDialog != null) {
			uploadDialog.dismiss();
			uploadDialog = null;
		}

		// inform user of upload failure
		AlertDialog alert = new AlertDialog.Builder(parent).create();
		// A null message falls back to the failure text given to willLoad.
		alert.setMessage((errMsg==null?uploadFailedText:errMsg));
		// The button only closes the alert; the upload screen stays open, so the user can press OK
		// again.
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// do nothing
			}
		});
		alert.show();
	}
	
	public void uploadSucceeded() {
		
		if (uploadDialog != null) {
			uploadDialog.dismiss();
			uploadDialog = null;
		}

		Toast.makeText(parent, uploadSucceededText, Toast.LENGTH_LONG).show();
		
		// The upload screen is closed only on success.
		parent.closeUpload();
	}

	/**
	 * After this, parent is null, and onClick and the result callbacks dereference it, so the view
	 * must receive no further clicks or callbacks.
	 */
	public void destroy() {
		removeAllViews();
		this.parent = null;
	}

}
