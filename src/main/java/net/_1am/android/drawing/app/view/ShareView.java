/*
 * Shows the drawing on a share screen where the user can turn it in 90-degree steps and send it by
 * site upload, email, Facebook or Twitter. setImage() stores the bitmap, and willLoad() puts it in
 * the image view and clears any leftover rotation. Rotation is only animated on the view. Each
 * send passes ImageUtils.rotateImage() the stored bitmap together with currentRotation. The three
 * upload targets give parent.showUpload() an IUploadService whose startUpload forwards to the
 * activity's matching post method.
 */
package net._1am.android.drawing.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net._1am.android.drawing.app.DrawingAppActivity;
import net._1am.android.drawing.app.R;
import net._1am.android.util.image.ImageUtils;

public class ShareView extends LinearLayout implements View.OnClickListener {
	
	private DrawingAppActivity parent;
	private View view;
	/**
	 * Bitmap last given to setImage(). Sends pass it to ImageUtils.rotateImage(), and they never
	 * reassign this field.
	 */
	private Bitmap image;
	
	private Button backButton;
	
	private ImageButton rotateLeftButton;
	private ImageButton rotateRightButton;
	
	private ImageButton siteButton;
	private ImageButton emailButton;
	private ImageButton facebookButton;
	private ImageButton twitterButton;
	
	private ImageView imageView;
	/**
	 * Degrees of on-screen rotation, always a multiple of 90 from -270 to 270. Negative values
	 * turn counter-clockwise.
	 */
	private float currentRotation = 0;
	
	public ShareView(DrawingAppActivity parent) {
		super(parent, null);
		this.parent = parent;
		LayoutInflater layoutInflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.view = layoutInflater.inflate(R.layout.share, this);
	    this.imageView = (ImageView) this.view.findViewById(R.id.menuDrawingImageView);
	}
	
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}
	
	/**
	 * initButtons() must run before initFonts(), because initFonts() styles backButton, which
	 * stays null until initButtons() looks it up.
	 */
	public void init() {
		
		// Set click listeners on all the buttons
		this.initButtons();
		
		// Set the fonts for all the text views
		this.initFonts();	
	}
	
	/**
	 * The seven text views are cast and used with no null check, so each of their ids must exist
	 * in the share layout.
	 */
	protected void initFonts() {
		((TextView)this.view.findViewById(R.id.shareTitleTextView)).setTypeface(parent.getFont());
		((TextView)this.view.findViewById(R.id.shareDescTextView)).setTypeface(parent.getFont());
		((TextView)this.view.findViewById(R.id.shareTypeTextView)).setTypeface(parent.getFont());
		((TextView)this.view.findViewById(R.id.shareSiteButtonTextView)).setTypeface(parent.getFont());
		((TextView)this.view.findViewById(R.id.shareEmailButtonTextView)).setTypeface(parent.getFont());
		((TextView)this.view.findViewById(R.id.shareFacebookTextView)).setTypeface(parent.getFont());
		((TextView)this.view.findViewById(R.id.shareTwitterButtonTextView)).setTypeface(parent.getFont());
		
		if (this.backButton != null) this.backButton.setTypeface(parent.getFont());
	}
	
	protected void initButtons() {	
		
		this.rotateLeftButton = this.getRotateLeftButton();
		if (this.rotateLeftButton != null) this.rotateLeftButton.setOnClickListener(this);
		
		this.rotateRightButton = this.getRotateRightButton();
		if (this.rotateRightButton != null) this.rotateRightButton.setOnClickListener(this);
		
		this.siteButton = this.getSiteButton();
		if (this.siteButton != null) this.siteButton.setOnClickListener(this);
		
		this.emailButton = this.getEmailButton();
		if (this.emailButton != null) this.emailButton.setOnClickListener(this);

		this.facebookButton = this.getFacebookButton();
		if (this.facebookButton != null) this.facebookButton.setOnClickListener(this);
		
		this.twitterButton = this.getTwitterButton();
		if (this.twitterButton != null) this.twitterButton.setOnClickListener(this);
		
		this.backButton = this.getBackButton();
		if (this.backButton != null) this.backButton.setOnClickListener(this);
	}
	
	protected ImageButton getRotateLeftButton() {
		return (ImageButton) this.view.findViewById(R.id.shareRotateLeftButton);
	}
	
	protected ImageButton getRotateRightButton() {
		return (ImageButton) this.view.findViewById(R.id.shareRotateRightButton);
	}
	
	protected ImageButton getSiteButton() {
		return (ImageButton) this.view.findViewById(R.id.shareSiteButton);	
	}
	
	protected ImageButton getEmailButton() {
		return (ImageButton) this.view.findViewById(R.id.shareEmailButton);	
	}
	
	protected ImageButton getFacebookButton() {
		return (ImageButton) this.view.findViewById(R.id.shareFacebookButton);	
	}
	
	protected ImageButton getTwitterButton() {
		return (ImageButton) this.view.findViewById(R.id.shareTwitterButton);	
	}
	
	protected Button getBackButton() {
		Button b = (Button) this.view.findViewById(R.id.shareBackButton);
				
		// The first row that matches the button's state picks its color. So the pressed row must
		// come before the enabled row, or the pressed color would never apply.
		int[][] states = new int[2][1];
		states[0] = new int[] {
				android.R.attr.state_pressed
		};
		states[1] = new int[] {
				android.R.attr.state_enabled
		};

		// Colors pair with the rows above: pressed uses the primary background color, and enabled
		// uses the primary foreground color.
		int[] colors = new int[] {
				parent.getPrimaryBackgroundColor(),
				parent.getPrimaryForegroundColor()
		};

		ColorStateList csl = new ColorStateList(states, colors);
		b.setTextColor(csl);
		// A transparent color in CLEAR mode blanks the background drawable, so only the colored
		// text shows.
		b.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		return b;
	}
	
	
	public void setImage(Bitmap image) {
		this.image = image;
	}
	
	/**
	 * Called before the screen shows: puts the stored bitmap in the view and drops any rotation
	 * left from an earlier visit.
	 */
	public void willLoad() {
		this.imageView.setImageBitmap(image);
		resetImageRotation();
	}
	
	public void didLoad() {
	}

	/**
	 * React to button clicks
	 */
	@Override
	public void onClick(View v) {
		if (v == this.rotateLeftButton) rotateImageLeft();
		else if (v == this.rotateRightButton) rotateImageRight();
		else if (v == this.facebookButton) {
			// Each upload takes the image rotated by currentRotation as it stands at click time,
			// so turning the preview afterwards does not change what is sent.
			parent.showUpload(new IUploadService() { public void startUpload(Bitmap image, String caption) { parent.startPostToFacebook(image, caption); } }, 
					ImageUtils.rotateImage(image, currentRotation),
					parent.getString(R.string.upload_facebook_title), 
					parent.getString(R.string.upload_facebook_desc), 
					parent.getString(R.string.upload_facebook_uploading),
					parent.getString(R.string.upload_facebook_upload_failed), 
					parent.getString(R.string.upload_facebook_upload_succeeded),
					false,
					true
					);
		}
		else if (v == this.twitterButton) {
			parent.showUpload(new IUploadService() { public void startUpload(Bitmap image, String caption) { parent.startPostToTwitter(image, caption); } }, 
					ImageUtils.rotateImage(image, this.currentRotation),
					parent.getString(R.string.upload_twitter_title), 
					parent.getString(R.string.upload_twitter_desc), 
					parent.getString(R.string.upload_twitter_uploading),
					parent.getString(R.string.upload_twitter_upload_failed), 
					parent.getString(R.string.upload_twitter_upload_succeeded),
					true
					);
		}
		else if (v == this.siteButton) {
			// A drawing that includes a background photo is refused for site upload with a dialog,
			// and its OK button only dismisses it.
			if (parent.getDrawingCanvasView().isBackgroundPhotoInDrawing()) {
				AlertDialog alertDialog = new AlertDialog.Builder(parent).create();
				alertDialog.setMessage(String.format("Sorry. At this time you cannot upload drawings with background photos to %s. Please clear your background photo and try again. Thanks!", parent.getString(R.string.share_site_button_text)));
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {}
				});
				alertDialog.show();
			}
			else {
				parent.showUpload(new IUploadService() { public void startUpload(Bitmap image, String caption) { parent.startPostToSite(image, caption); } }, 
						ImageUtils.rotateImage(image, this.currentRotation),
						parent.getString(R.string.upload_site_title), 
						parent.getString(R.string.upload_site_desc), 
						parent.getString(R.string.upload_site_uploading),
						parent.getString(R.string.upload_site_upload_failed), 
						parent.getString(R.string.upload_site_upload_succeeded),
						false
						);
			}
		}
		else if (v == this.emailButton) {
			parent.sendEmail(ImageUtils.rotateImage(image, this.currentRotation));
		}
		else if (v == this.backButton) {
			this.parent.closeShare();
		}
	}
	
	private void resetImageRotation() {
		// Skipped at 0 so no animation runs. No duration is set, so the view snaps back, and
		// fillAfter holds it at 0 once the animation ends.
		if (this.currentRotation != 0) {
			// Pivot at the view's center, in the view's own coordinates.
			float centerX = this.imageView.getWidth() / 2.0f;
			float centerY = this.imageView.getHeight() / 2.0f;

			Animation rotateAnim = new RotateAnimation(this.currentRotation, 0, centerX, centerY);
			rotateAnim.setFillAfter(true);
			rotateAnim.setFillEnabled(true);
			this.imageView.startAnimation(rotateAnim);
			
			this.currentRotation = 0;
		}
	}
	
	private void rotateImageLeft() {
		float centerX = this.imageView.getWidth() / 2.0f;
		float centerY = this.imageView.getHeight() / 2.0f;

		// Animates from the current angle to 90 less. fillAfter then leaves the view at the new
		// angle, so the next turn starts where this one ended.
		Animation rotateAnim = new RotateAnimation(this.currentRotation, this.currentRotation - 90, centerX, centerY);
		rotateAnim.setDuration(250);
		rotateAnim.setFillAfter(true);
		rotateAnim.setFillEnabled(true);
		this.imageView.startAnimation(rotateAnim);
		
		this.currentRotation -= 90;
		// Wraps a full turn back to 0: four left taps give -90, -180, -270, then 0. The view was
		// last animated to -360, which looks the same as 0, so the next animation starts without a
		// jump.
		if (this.currentRotation == -360) this.currentRotation = 0;
	}
	
	private void rotateImageRight() {
		float centerX = this.imageView.getWidth() / 2.0f;
		float centerY = this.imageView.getHeight() / 2.0f;

		Animation rotateAnim = new RotateAnimation(this.currentRotation, this.currentRotation + 90, centerX, centerY);
		rotateAnim.setDuration(250);
		rotateAnim.setFillAfter(true);
		rotateAnim.setFillEnabled(true);
		this.imageView.startAnimation(rotateAnim);
		
		this.currentRotation += 90;
		// Same wrap in the other direction: 270 plus 90 becomes 0.
		if (this.currentRotation == 360) this.currentRotation = 0;
	}
	
	/**
	 * Remove all child views and release the parent activity
	 */
	public void destroy() {	
		// Detaches the inflated children and drops the activity reference.
		this.removeAllViews();
		this.parent = null;
	}
}
