/*
 * Base activity for a drawing app: subclasses supply features, brushes, colours, text and service
 * keys through the hooks below, and this class builds seven screens into one ViewFlipper and moves
 * between them. Navigation methods check currentView and isAnimating, set an opening or closing
 * flag and start a slide; onAnimationEnd then runs the matching completion step, so the flags,
 * currentView and the flipper's child index must stay in step. Accelerometer shakes close screens
 * or undo and clear the drawing. Banner ads switch between AdMob and Mobclix on failure, RevMob
 * fullscreen ads are spaced in time, and uploads run on worker threads and report back through a
 * main-thread Handler.
 */
package net._1am.android.drawing.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.revmob.RevMob;
import com.revmob.ads.RevMobAdsListener;
import com.revmob.ads.fullscreen.Fullscreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.UUID;

import net._1am.android.drawing.app.view.AppListView;
import net._1am.android.drawing.app.view.DrawingCanvasMenuView;
import net._1am.android.drawing.app.view.DrawingCanvasView;
import net._1am.android.drawing.app.view.DrawingCanvasViewGroup;
import net._1am.android.drawing.app.view.IUploadService;
import net._1am.android.drawing.app.view.MenuView;
import net._1am.android.drawing.app.view.ShareView;
import net._1am.android.drawing.app.view.SplashScreenView;
import net._1am.android.drawing.app.view.UploadView;
import net._1am.android.drawing.app.view.UserCredentialsView;
import net._1am.android.drawing.core.model.Drawing;
import net._1am.android.drawing.core.model.request.DrawingRequest;
import net._1am.android.drawing.core.model.request.ImageRequest;
import net._1am.android.drawing.core.model.response.DrawingResponse;
import net._1am.android.drawing.core.service.DrawingService;
import net._1am.android.facebook.DialogError;
import net._1am.android.facebook.Facebook;
import net._1am.android.facebook.Facebook.DialogListener;
import net._1am.android.facebook.FacebookError;
import net._1am.android.util.image.ImageUtils;
import net._1am.android.util.media.SingleMediaScanner;
import net._1am.android.util.net.ByteArrayBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

/**
 * The activity is its own listener for view animations, the accelerometer and the three ad SDKs,
 * so every one of those callbacks lands in the methods below and works on the same fields.
 */
public abstract class DrawingAppActivity extends Activity implements 
	AnimationListener, SensorEventListener, RevMobAdsListener, AdListener,
	MobclixAdViewListener {
	/**
	 * Returned by getFullscreenWarning; hideDrawingToolbar shows it in a dialog when asked to
	 * warn, and a subclass that returns null from that hook hides the toolbar with no dialog.
	 */
	public static final String FULLSCREEN_WARNING = "You are going into fullscreen mode. To launch the menu touch and hold anywhere inside the colored border for one second.";
	/**
	 * Milliseconds, used as both the connect timeout and the socket read timeout of the image post
	 * in doPostToTwitter.
	 */
	private static final int DEFAULT_POST_REQUEST_TIMEOUT = 20000;
	/**
	 * Read by onShaking while the drawing screen is showing. The int field defaults to 0, which is
	 * PROMPT_UNDO_CLEAR; showDrawingToolbar sets that value again and hiding the toolbar switches
	 * to NO_PROMPT_CLEAR_ONLY. DISABLED matches none of the branches in onShaking, so under it a
	 * shake does nothing on the drawing screen.
	 */
	public static final int SHAKE_MODE_DISABLED = -1;
	public static final int SHAKE_MODE_PROMPT_UNDO_CLEAR = 0;
	public static final int SHAKE_MODE_PROMPT_CLEAR_ONLY = 1;
	public static final int SHAKE_MODE_NO_PROMPT_UNDO_CLEAR = 2;
	public static final int SHAKE_MODE_NO_PROMPT_CLEAR_ONLY = 3;
	/**
	 * These values equal the child indices of viewFlipper because onCreate adds the screens in
	 * this same order. showShare and closeShare add or subtract differences of these constants
	 * from the displayed child index, so reordering the addView calls or these numbers breaks
	 * navigation.
	 */
	private static final int VIEW_SPLASH_SCREEN = 0;
	private static final int VIEW_DRAWING = 1;
	private static final int VIEW_MENU = 2;
	private static final int VIEW_APP_LIST = 3;
	private static final int VIEW_SHARE = 4;
	private static final int VIEW_UPLOAD = 5;
	private static final int VIEW_UPLOAD_CREDENTIALS = 6;
	
	private static final String LOG_TAG = DrawingAppActivity.class.getName();

	/**
	 * 210000 ms, i.e. 3.5 minutes between fullscreen ads.
	 */
	private static final int MIN_TIME_BETWEEN_FULLSCREEN_ADS_MILLIS = 210 * 1000;
	private static final String IMAGE_MIME = "image/png";
	/**
	 * onActivityResult routes these two request codes to photo import; any other code is handed to
	 * the Facebook authorize callback.
	 */
	private static final int INTENT_CODE_CAMERA_PHOTO = 1000;
	private static final int INTENT_CODE_GALLERY_PHOTO = 1001;
	/**
	 * The same file name is used in app-private storage and in the external cache directory that
	 * loadDeviceIdExternalStorageIfExists reads.
	 */
	private static final String DEVICE_ID_FILENAME = "DeviceId.txt";
	private Typeface font;
	private Animation animationUpAndIn;
	private Animation animationUpAndOut;
	private Animation animationDownAndIn;
	private Animation animationDownAndOut;
	private ViewFlipper viewFlipper;
	private SplashScreenView splashScreenView;
	private DrawingCanvasView drawingCanvasView;
	private DrawingCanvasMenuView drawingCanvasMenuView;
	private DrawingCanvasViewGroup drawingCanvasViewGroup;
	private MenuView menuView;
	private AppListView appListView;
	private ShareView shareView;
	private UploadView uploadView;
	private UserCredentialsView userCredentialsView;
	/**
	 * Set true by onAnimationStart and false by onAnimationEnd. Every show and close method checks
	 * it, so a second transition cannot start while a slide is running. The splash transitions use
	 * no animation and so never set it.
	 */
	private boolean isAnimating;
	/**
	 * Records, when the share screen opens, whether it came from the drawing screen, so closeShare
	 * returns to the right child and closeShareComplete knows to restart the canvas transition.
	 */
	private boolean shareOpenedFromDrawingCanvas;
	/**
	 * Request flag set just before drawingCanvasView.showMenu(); showMenuOrShare reads and clears
	 * it to open share instead of the menu.
	 */
	private boolean shareOpeningFromDrawingCanvas;
	/**
	 * Each screen is laid out off-screen once, before its first slide-in, and the flag then stays
	 * false.
	 */
	private boolean firstDrawingCanvasView;
	private boolean firstMenuAnimation;
	private boolean firstAppListAnimation;
	private boolean firstShareAnimation;
	private boolean firstUploadAnimation;
	private boolean firstUserCredentialsAnimation;
	/**
	 * One of these is set when a transition starts; onAnimationEnd checks them in a fixed order,
	 * runs the matching completion method, and that method clears the flag.
	 */
	private boolean menuOpening;
	private boolean menuClosing;
	private boolean appListOpening;
	private boolean appListClosing;
	private boolean shareOpening;
	private boolean shareClosing;
	private boolean uploadOpening;
	private boolean uploadClosing;
	private boolean userCredentialsOpening;
	private boolean userCredentialsClosing;
	/**
	 * The splash screen is child 0, the first view added in onCreate.
	 */
	private int currentView = VIEW_SPLASH_SCREEN;
	/**
	 * Cached once from getBrushColors in onCreate and handed out by getBrushColorArrays.
	 */
	private int[][] brushColorArrays;
	private RevMob revmob;
	private Fullscreen revMobFullscreenAd;
	/**
	 * Zero means no fullscreen ad yet, which makes the next check show one at once; otherwise the
	 * wall-clock time in milliseconds of the last show, dismiss or click.
	 */
	private long lastFullscreenAdTime;
	private boolean menuOpenedSinceFullscreenAd;
	private AdView adView;
	/**
	 * Saved by showMenuComplete just before banners are hidden for the menu and put back by
	 * closeMenu, so the same banner reappears on return.
	 */
	private int adViewVisibility;
	private MobclixAdView mobclixAdView;
	private int mobclixAdViewVisibility;
	
	private SensorManager sensorManager = null;
	/**
	 * Zero means no shake is in progress. onShaking acts only while it is zero and then keeps it
	 * at the time of the latest over-threshold reading; onNotShaking resets it after gap
	 * milliseconds of quiet.
	 */
	private long lastShakeTimestamp = 0;
    private double threshold = 1.5;
    /**
     * Milliseconds below the threshold needed before a new shake can fire.
     */
    private long gap = 500;
    private int shakeMode;
    
	/**
	 * Kept in memory only: filled when the credentials screen closes with OK, used by
	 * doPostToTwitter, and pre-filled into that screen the next time it opens.
	 */
	private String twitterUsername;
	private String twitterPassword;
    private Facebook facebook;
    /**
     * Created in onCreate on the main thread, so Runnables that worker threads post through it run
     * on the UI thread.
     */
    private Handler taskHandler;
    /**
     * Kept between importPhotoFromCamera and onActivityResult because the camera writes the photo
     * to this location rather than returning it.
     */
    private Uri cameraImageUri;
    /**
     * Loaded or created in onCreate and sent as the client id in site uploads.
     */
    private String deviceId;
    
	/* Feature Enables */
	
	public boolean isAudioSupported() { return false; }
	/**
	 * Feature hooks for subclasses; onCreate reads the Facebook and audio flags once, while the ad
	 * and network flags are consulted each time banners are enabled.
	 */
	public abstract boolean isAdSupported();
	public boolean isAdmobPrimaryAdNetwork() { return true; }
	public boolean isTwitterUploadSupported() { return true; }
	public boolean isFacebookUploadSupported() { return false; }
	public boolean isSiteUploadSupported() { return true; }
	public abstract boolean isPathDrawingEnabled();
	public abstract boolean isImageDrawingEnabled();
	
	/* Brush Settings */
	
	public abstract int getDefaultBrushWidth();
	public int getDefaultBrushColorArrayIndex() { return 0; }
	public abstract int[][] getBrushColors();
	/**
	 * Default brush widths; the image brushes use the larger set of widths below.
	 */
	public int[] getBrushColorWidths() { return new int[] {3, 5, 8, 11}; }
	public abstract Bitmap[] getBrushImages();
	public int getDefaultBrushImageIndex() { return 0; }
	public int[] getBrushImageWidths() { return new int[] {25, 50, 75, 100, 125, 150}; }
	
	/* Background Settings */
	
	public abstract int[] getBackgroundColors();

	/* Colors */
	
	public int getPrimaryForegroundColor() { return getResources().getColor(R.color.app_primary_foreground_color); }
	/**
	 * Both colours come from app resources, so a subclass can override them in code or through
	 * resources.
	 */
	public int getPrimaryBackgroundColor() { return getResources().getColor(R.color.app_primary_background_color); }
	
	/* Fonts */
	
	public abstract Typeface getCustomFont();

	/* Content */
	
	public String getApplicationName() { return getResources().getString(R.string.app_friendly_name); }
	public abstract String getSiteName();
	/**
	 * Base URL handed to DrawingService.addDrawing by doPostToSite.
	 */
	public abstract String getSiteBaseUrl();
	public abstract String getImageFileNamePrefix();
	public abstract String getDefaultEmailSubject();
	/**
	 * A null Flurry key skips the analytics session in onCreate and onDestroy.
	 */
	public abstract String getFlurryApiKey();
	/**
	 * A null RevMob id leaves revmob null, so showFullscreenAd does nothing.
	 */
	public abstract String getRevMobApplicationId();
	public abstract String getAdmobAdUnitId();
	/**
	 * Used only when isFacebookUploadSupported returns true, to build the Facebook client in
	 * onCreate.
	 */
	public String getFacebookAppId() { return null; }
	public int getDefaultAudioResource() { return Integer.MIN_VALUE; }
	public boolean getDefaultAudioPlayOnStartOnly() { return false; }
	public String getFullscreenWarning() { return FULLSCREEN_WARNING; }
	
	/* View Methods 
	/ --------------------------------------------- */

	protected abstract SplashScreenView newSplashScreenView();
	/**
	 * Factories called once each in onCreate, so a subclass can return its own view subclasses.
	 */
	protected DrawingCanvasView newDrawingCanvasView() { return new DrawingCanvasView(this); }
	protected DrawingCanvasMenuView newDrawingCanvasMenuView() { return new DrawingCanvasMenuView(this); }
	protected MenuView newMenuView() { return new MenuView(this); }
	protected AppListView newAppListView() { return new AppListView(this); }
	protected ShareView newShareView() { return new ShareView(this); }
	protected UploadView newUploadView() { return new UploadView(this); }
	protected UserCredentialsView newUserCredentialsView() { return new UserCredentialsView(this); }
	
	/* Activity Methods
	/ --------------------------------------------- */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The call order matters: window features must be requested before setContentView, and the
		// views need the animations, font and brush colours set up first.
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Created on the main thread, so it posts back to the UI thread for the upload callbacks.
		taskHandler = new Handler();
		// Read before any view exists so doPostToSite always has an id.
		deviceId = loadOrCreateDeviceId();
		
		font = getCustomFont();
		// All four slide animations share this activity as listener, which is what drives
		// isAnimating and the completion dispatch in onAnimationEnd.
		animationUpAndIn = AnimationUtils.loadAnimation(this, R.anim.translate_view_up_in);
		animationUpAndIn.setAnimationListener(this);
		animationUpAndOut = AnimationUtils.loadAnimation(this, R.anim.translate_view_up_out);
		animationUpAndOut.setAnimationListener(this);
		animationDownAndIn = AnimationUtils.loadAnimation(this, R.anim.translate_view_down_in);
		animationDownAndIn.setAnimationListener(this);
		animationDownAndOut = AnimationUtils.loadAnimation(this, R.anim.translate_view_down_out);
		animationDownAndOut.setAnimationListener(this);
		
		// Threshold starts at 1.5, becomes 2.25 after this squaring, and then 2.25
		// × 2.25 × g² ≈ 5.0625 × 96.17 ≈ 486.9 on the next line. onSensorChanged compares this
		// with the squared acceleration magnitude, so a shake means |a| above 2.25 g, about 22.1
		// m/s². The field must go through this only once, here in onCreate.
		threshold = threshold * threshold;
		threshold = threshold * threshold * SensorManager.STANDARD_GRAVITY * SensorManager.STANDARD_GRAVITY;
		
		// registerListener returns false when the device has no accelerometer, and the listener is
		// then removed again.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		boolean accelSupported = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        if (!accelSupported) {
          // no accelerometer on this device
          sensorManager.unregisterListener(this);
        }
        
		// requestWindowFeature only takes effect before setContentView, which comes further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		brushColorArrays = getBrushColors();
		
		// The Facebook client exists only when that upload is supported; otherwise the field stays
		// null.
		if (isFacebookUploadSupported()) {
			facebook = new Facebook(getFacebookAppId());
		}

		// Chooses which audio stream the hardware volume keys adjust.
		if (isAudioSupported()) {
			enableAudio();
		} else {
			disableAudio();
		}
		
		firstDrawingCanvasView = true;
		firstMenuAnimation = true;
		firstAppListAnimation = true;
		firstShareAnimation = true;
		firstUploadAnimation = true;
		firstUserCredentialsAnimation = true;
		
		// The toolbar and canvas are built before the group that holds them both.
		splashScreenView = newSplashScreenView();
		drawingCanvasMenuView = newDrawingCanvasMenuView();
		drawingCanvasView = newDrawingCanvasView();
		drawingCanvasViewGroup = new DrawingCanvasViewGroup(this, drawingCanvasMenuView, drawingCanvasView);
		menuView = newMenuView();
		appListView = newAppListView();
		shareView = newShareView();
		uploadView = newUploadView();
		userCredentialsView = newUserCredentialsView();
		
		// Only these four views get init here; the upload and credentials views are prepared by
		// their willLoad calls when shown.
		drawingCanvasMenuView.init();
		menuView.init();
		appListView.init();
		shareView.init();
		
		viewFlipper = new ViewFlipper(this);
		viewFlipper.setBackgroundColor(Color.TRANSPARENT);
		// The add order gives child indices 0 to 6, matching VIEW_SPLASH_SCREEN through
		// VIEW_UPLOAD_CREDENTIALS.
		viewFlipper.addView(splashScreenView);
		viewFlipper.addView(drawingCanvasViewGroup);
		viewFlipper.addView(menuView);
		viewFlipper.addView(appListView);
		viewFlipper.addView(shareView);
		viewFlipper.addView(uploadView);
		viewFlipper.addView(userCredentialsView);
		setContentView(viewFlipper);
		
		// Exceptions from the analytics SDK are swallowed so startup continues without it.
		if (getFlurryApiKey() != null) {
			try {
				FlurryAgent.onStartSession(this, getFlurryApiKey());
			} catch (Exception e) { }
		}
		
		// revmob is set only here, so when ads are unsupported or no id is given it stays null and
		// no fullscreen ad is ever created.
		if (isAdSupported() && getRevMobApplicationId() != null) {
			try {
				revmob = RevMob.start(this, getRevMobApplicationId());
			} catch (Exception e) { }
		}
		// Zero lets the first qualifying check show a fullscreen ad straight away.
		lastFullscreenAdTime = 0;
	}
	
	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy");
		super.onDestroy();

		if (getFlurryApiKey() != null) {
			try {
				FlurryAgent.onEndSession(this);
			} catch (Exception e) { }
		}
		
		// Listeners are detached before the animations are dropped so they hold no reference to
		// this activity.
		revmob = null;
		animationUpAndIn.setAnimationListener(null);
		animationUpAndOut.setAnimationListener(null);
		animationDownAndIn.setAnimationListener(null);
		animationDownAndOut.setAnimationListener(null);
		animationUpAndIn = null;
		animationUpAndOut = null;
		animationDownAndIn = null;
		animationDownAndOut = null;
		
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
		
		// Drawable callbacks are cleared before the views are destroyed and nulled.
		unbindDrawables(splashScreenView);
		unbindDrawables(drawingCanvasMenuView);
		unbindDrawables(drawingCanvasView);
		unbindDrawables(drawingCanvasViewGroup);
		unbindDrawables(menuView);
		unbindDrawables(appListView);
		unbindDrawables(shareView);
		unbindDrawables(uploadView);
		unbindDrawables(userCredentialsView);
		
		// Recycles whatever bitmaps getBrushImages returns now; a null or empty array and null
		// entries are skipped.
		Bitmap[] brushImages = getBrushImages();
		if (brushImages != null && brushImages.length > 0) {
			for (Bitmap bitmap : brushImages) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
		
		splashScreenView.destroy();
		drawingCanvasMenuView.destroy();
		drawingCanvasView.destroy();
		drawingCanvasViewGroup.destroy();
		menuView.destroy();
		appListView.destroy();
		shareView.destroy();
		uploadView.destroy();
		userCredentialsView.destroy();

		splashScreenView = null;
		drawingCanvasMenuView = null;
		drawingCanvasView = null;
		drawingCanvasViewGroup = null;
		menuView = null;
		appListView = null;
		shareView = null;
		uploadView = null;
		userCredentialsView = null;
		viewFlipper = null;
		taskHandler = null;
	}
	
	/**
	 * Depth-first: clears the background drawable's callback so the drawable stops referring to
	 * the view, recurses into each child, then removes the children from a group.
	 */
	private void unbindDrawables(View view) {
		if (null != view.getBackground()) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void onPause() {
		Log.d(LOG_TAG, "onPause");
		super.onPause();
		
		// The canvas is deactivated only when it is the visible screen; onResume reactivates it
		// under the same condition.
		if (currentView == VIEW_DRAWING) {
			drawingCanvasView.deactivate();
		}
		// No shakes reach a hidden app; onResume listens again.
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onStop() {
		Log.d(LOG_TAG, "onStop");
		super.onStop();
		
		// Canvas state is saved on every stop, whichever screen is showing.
		drawingCanvasView.saveState();
	}
	
	@Override
	public void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();
		// Registers again after onPause removed the listener.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		
		if (currentView == VIEW_DRAWING) {
			drawingCanvasView.reactivate();
		}
	}
	
	/* Public Variables
	/ --------------------------------------------- */

	public int[][] getBrushColorArrays() { return brushColorArrays; }
	public Typeface getFont() { return font; }
	public DrawingCanvasView getDrawingCanvasView() { return drawingCanvasView; }
	
	/* Menu Methods
	/ --------------------------------------------- */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.drawing_canvas_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the four items handled here; any other item goes to the default handling.
		boolean handled = true;
	    if (item.getItemId() == R.id.menuDrawingCanvasClear) {
			confirmClear();
		} else if (item.getItemId() == R.id.menuDrawingCanvasMenu) {
			// Menu and Share both ask the canvas to show its menu; this flag decides in
			// showMenuOrShare which screen actually opens.
			shareOpeningFromDrawingCanvas = false;
			drawingCanvasView.showMenu();
		} else if (item.getItemId() == R.id.menuDrawingCanvasShare) {
			shareOpeningFromDrawingCanvas = true;
			drawingCanvasView.showMenu();
		} else if (item.getItemId() == R.id.menuDrawingCanvasSave) {
			try {
				// The image is saved in portrait orientation; any exception from the save shows an
				// error dialog instead of the success toast.
				saveImageToMediaLibrary(drawingCanvasView.getDrawingImageInPortraitOrientation());
				Toast.makeText(this, "Your drawing was saved successfully to your media library.", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage("Error saving drawing.  Please try again.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) { }
		    	});
				alertDialog.show();
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from showing on any screen but the drawing
		// screen.
		return currentView == VIEW_DRAWING;
	}
	
	/* Drawing Toolbar Helper Methods
	/ --------------------------------------------- */
	
	// Nook tablets are treated as having no camera
	public boolean isDeviceCameraAvailable() {
		// A device counts as having a camera only if it reports the camera feature and is not
		// matched by isDeviceNookTablet.
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && isDeviceNookTablet() == false;
	}
	
	public boolean isDeviceNookTablet() {
		String product = Build.PRODUCT;
		if (product == null) {
			return false;
		} else {
			// Case-sensitive substring match on Build.PRODUCT; a null product counts as no match.
			return product.contains("NOOK");
		}
	}
	
	public boolean isDrawingToolbarVisible() {
		return drawingCanvasMenuView.getVisibility() == View.VISIBLE;
	}
	
	public void showDrawingToolbar() {
		// Shake mode is reset only when the toolbar goes from hidden to visible.
		if (isDrawingToolbarVisible() == false) {
			// Reset shake mode
			shakeMode = SHAKE_MODE_PROMPT_UNDO_CLEAR;
			drawingCanvasMenuView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideDrawingToolbar(boolean warn) {
		if (isDrawingToolbarVisible()) {
			// With warn true and a non-null warning, the toolbar stays visible until OK is
			// pressed; Cancel leaves both the toolbar and the shake mode as they were.
			String warningMessage = warn ? getFullscreenWarning() : null;
			if (warningMessage != null) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage(warningMessage);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			drawingCanvasMenuView.setVisibility(View.GONE);
				    	shakeMode = SHAKE_MODE_NO_PROMPT_CLEAR_ONLY;
		    		}
		    	});
				alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) { } 
		    	});
				alertDialog.show();
			} else {
				drawingCanvasMenuView.setVisibility(View.GONE);
		    	shakeMode = SHAKE_MODE_NO_PROMPT_CLEAR_ONLY;
			}
		}
	}
	
	/* Splash Screen Methods
	/ --------------------------------------------- */
	
	public void showSplashScreen() {
		// Goes back from child 1 to child 0 with no animation, so isAnimating is not set; banners
		// are hidden and the canvas deactivated while the splash shows.
		if (!isAnimating && currentView == VIEW_DRAWING) {
			currentView = VIEW_SPLASH_SCREEN;
			if (isAdSupported()) {
				disableBannerAd();
			}
			drawingCanvasView.deactivate();
			viewFlipper.setOutAnimation(null);
			viewFlipper.setInAnimation(null);
			viewFlipper.showPrevious();
		}
	}
	
	public void closeSplashScreen() {
		// Only from the splash screen. A fullscreen ad is requested when none has been shown or
		// more than 210000 ms have passed: with the last ad at time t, reopening at t + 200000
		// shows none and at t + 211000 shows one.
		if (!isAnimating && currentView == VIEW_SPLASH_SCREEN) {
			if (firstDrawingCanvasView) {
				firstDrawingCanvasView = false;
			}
			currentView = VIEW_DRAWING;
			drawingCanvasView.reactivate();
			if (isAdSupported()) {
				enableBannerAd(true);
				if (lastFullscreenAdTime == 0 ||
						System.currentTimeMillis() - lastFullscreenAdTime > MIN_TIME_BETWEEN_FULLSCREEN_ADS_MILLIS) {
					showFullscreenAd();
				}
			}
			viewFlipper.setOutAnimation(null);
			viewFlipper.setInAnimation(null);
			viewFlipper.showNext();
		}
	}
	
	/* Fullscreen Ad Methods
	/ --------------------------------------------- */
	
	public void showFullscreenAd() {
		// Creates the ad and registers for its callbacks; nothing is shown until
		// onRevMobAdReceived. With revmob null the call does nothing.
		if (revmob != null) {
			revMobFullscreenAd = revmob.createFullscreen(this);
			revMobFullscreenAd.setRevMobListener(this);
		}
	}
	
	@Override
	public void onRevMobAdReceived() {
		// Shows the ad once loaded and stamps the time; dismiss and click stamp it again, so the
		// 210-second gap counts from the last interaction.
		revMobFullscreenAd.show();
		lastFullscreenAdTime = System.currentTimeMillis();
		menuOpenedSinceFullscreenAd = false;
	}

	/**
	 * A failed load leaves lastFullscreenAdTime unchanged, so the next check tries again.
	 */
	@Override
	public void onRevMobAdNotReceived(String message) { }

	@Override
	public void onRevMobAdDismiss() {
		lastFullscreenAdTime = System.currentTimeMillis();
		menuOpenedSinceFullscreenAd = false;
	}

	@Override
	public void onRevMobAdClicked() {
		lastFullscreenAdTime = System.currentTimeMillis();
		menuOpenedSinceFullscreenAd = false;
	}
	
	/* Ad Handling Methods
	/ --------------------------------------------- */
	
	private void enableBannerAd(boolean request) {
		// The other network is disabled first so only one banner is visible;
		// isAdmobPrimaryAdNetwork picks which one starts.
		if (isAdSupported()) {
			if (isAdmobPrimaryAdNetwork()) {
				Log.d(LOG_TAG, "Enabling AdMob...");
				disableMobclix();
				enableAdMob(request);
			} else {
				Log.d(LOG_TAG, "Enabling Mobclix...");
				disableAdMob();
				enableMobclix(request);
			}
		}
	}
	
	/**
	 * Hides both banners and detaches their listeners.
	 */
	private void disableBannerAd() {
		if (isAdSupported()) {
			disableAdMob();
			disableMobclix();
		}
	}
	
	private void enableAdMob(boolean request) {
		if (isAdSupported()) {
			// The AdView is created and added to the canvas group once; later calls only make it
			// visible and optionally load a new ad.
			if (adView == null) {
				// Large and extra-large screens get the IAB banner; smaller ones get the standard
				// banner.
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
					adView = new AdView(this, AdSize.IAB_BANNER, getAdmobAdUnitId());
				} else {
					adView = new AdView(this, AdSize.BANNER, getAdmobAdUnitId());           
				}
				adView.setBackgroundColor(Color.BLACK);
				drawingCanvasViewGroup.addAdMobAdView(adView);
			}
			adView.setVisibility(View.VISIBLE);
			// Attached again on each enable because disableAdMob detaches it.
			adView.setAdListener(this);
			// With request false the existing banner is just shown; true loads a fresh ad, and the
			// emulator and the listed test devices receive test ads.
			if (request) {
				AdRequest adRequest = new AdRequest();
			    adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
				adRequest.addTestDevice("984367B5A436F654BEB05044737FFDEF");
				adRequest.addTestDevice("AB88D41CEEADC68CA863B39BBE075C37");
				adView.loadAd(adRequest);
			}
		}
	}

	private void disableAdMob() {
		// Hides the view and removes the listener, so a later failure callback cannot switch
		// networks.
		if (isAdSupported() && adView != null) {
			adView.setVisibility(View.GONE);
			adView.setAdListener(null);
		}
	}
	
	@Override
	public void onReceiveAd(Ad ad) {
		Log.i(LOG_TAG, "AdMob ad received.");
	}

	/**
	 * Failover: an AdMob failure switches to Mobclix, and onFailedLoad switches back to AdMob,
	 * each time asking the other network for a new ad, so with both failing the banners alternate.
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
		Log.d(LOG_TAG, "Failed to receive AdMob ad.");
		disableAdMob();
		enableMobclix(true);
	}
	
	@Override
	public void onPresentScreen(Ad ad) { }

	@Override
	public void onDismissScreen(Ad ad) { }

	@Override
	public void onLeaveApplication(Ad ad) { }
	
	/**
	 * A newly created Mobclix view starts hidden and only becomes visible in onSuccessfulLoad;
	 * getAd is called only on a view that already existed before this call.
	 */
	private void enableMobclix(boolean request) {
		if (isAdSupported()) {
			boolean init = false;
			if (mobclixAdView == null) {
				init = true;
				mobclixAdView = new MobclixMMABannerXLAdView(this);
				mobclixAdView.setBackgroundColor(Color.BLACK);
				mobclixAdView.setVisibility(View.GONE);
				drawingCanvasViewGroup.addMobclixAdView(mobclixAdView);
			}
			// Attached on each enable; disableMobclix removes it.
			mobclixAdView.addMobclixAdViewListener(this);
			if (request) {
				if (!init) mobclixAdView.getAd();
			}
		}
	}
	
	private void disableMobclix() {
		if (isAdSupported() && mobclixAdView != null) {
			mobclixAdView.setVisibility(View.GONE);
			mobclixAdView.removeMobclixAdViewListener(this);
		}
	}
	
	@Override
	public void onSuccessfulLoad(MobclixAdView adView) {
		Log.d(LOG_TAG, "Mobclix ad received.");
		mobclixAdView.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirror of onFailedToReceiveAd: falls back to AdMob with a new request.
	 */
	@Override
	public void onFailedLoad(MobclixAdView adView, int errorCode) {
		Log.d(LOG_TAG, "Failed to receive Mobclix ad.");
		disableMobclix();
		enableAdMob(true);
	}
	
	/**
	 * No open-allocation handling, no keywords and no query are supplied to Mobclix.
	 */
	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode) { return false; }
	
	@Override
	public void onAdClick(MobclixAdView adView) { }

	@Override
	public void onCustomAdTouchThrough(MobclixAdView adView, String string) { }
	
	@Override
	public String keywords() { return null; }

	@Override
	public String query() { return null; }
	
	/* Menu Screen Methods
	/ --------------------------------------------- */

	public void showMenuFromToolbar() {
		// Clears the share request so showMenuOrShare opens the menu.
		shareOpeningFromDrawingCanvas = false;
		drawingCanvasView.showMenu();
	}
	
	/**
	 * The share request is consumed here, so the next call opens the menu unless the flag is set
	 * again.
	 */
	public void showMenuOrShare(Bitmap bitmap) {
		if (shareOpeningFromDrawingCanvas) {
			shareOpeningFromDrawingCanvas = false;
			showShare(bitmap);
		} else {
			showMenu(bitmap);
		}
	}
	
	/**
	 * Only from the drawing screen. The toolbar is forced visible so the user sees it on return,
	 * and the screen takes the canvas border colour and the given snapshot.
	 */
	public void showMenu(Bitmap bitmap) {
		if (!isAnimating && currentView == VIEW_DRAWING) {
			showDrawingToolbar();
			menuOpening = true;
			currentView = VIEW_MENU;
			if (firstMenuAnimation) {
				firstMenuAnimation = false;
				// Places the menu one screen below the flipper before its first slide; with a
				// flipper 800 px tall it spans 800 to 1600, so the slide-up enters from
				// off-screen.
				menuView.layout(0, viewFlipper.getHeight(), viewFlipper.getWidth(), viewFlipper.getHeight() * 2);
			}
			menuView.setBackgroundColor(drawingCanvasView.getBorderColor());
			menuView.setImage(bitmap);
			menuView.willLoad();
			viewFlipper.setOutAnimation(null);
			viewFlipper.setInAnimation(animationUpAndIn);
			viewFlipper.showNext();
		}
	}
	
	/**
	 * Records banner visibility and then hides both banners while the menu is open; closeMenu
	 * restores them.
	 */
	private void showMenuComplete() {
		menuOpening = false;
		if (isAdSupported()) {
			adViewVisibility = adView == null ? View.GONE : adView.getVisibility();
			mobclixAdViewVisibility = mobclixAdView == null ? View.GONE : mobclixAdView.getVisibility();
			disableBannerAd();
		}
		menuView.didLoad();
	}
	
	/**
	 * Restores the saved banner visibility, then requests a fresh banner; the toolbar reloads
	 * settings that may have changed on the menu screen. showPrevious moves from child 2 back to
	 * child 1.
	 */
	public void closeMenu() {
		if (!isAnimating && currentView == VIEW_MENU) {
			menuClosing = true;
			currentView = VIEW_DRAWING;
			if (isAdSupported()) {
				if (adView != null) adView.setVisibility(adViewVisibility);
				if (mobclixAdView != null) mobclixAdView.setVisibility(mobclixAdViewVisibility);
				enableBannerAd(true);
			}
			drawingCanvasMenuView.loadSettingsFromDrawingCanvasView();
			viewFlipper.setOutAnimation(animationDownAndOut);
			viewFlipper.setInAnimation(null);
			viewFlipper.showPrevious();
		}
	}
	
	/**
	 * Has no isAdSupported check, but revmob is null when ads are unsupported, so showFullscreenAd
	 * does nothing then; the 210-second rule is the same as in closeSplashScreen.
	 */
	private void closeMenuComplete() {
		menuClosing = false;
		drawingCanvasView.transitionFromMenuStart();
		if (lastFullscreenAdTime == 0 ||
				System.currentTimeMillis() - lastFullscreenAdTime > MIN_TIME_BETWEEN_FULLSCREEN_ADS_MILLIS) {
			showFullscreenAd();
		}
	}
	
	/* App List Screen Methods
	/ --------------------------------------------- */

	public void showAppList() {
		// Only from the menu screen; slides child 3 up over the menu.
		if (!isAnimating && currentView == VIEW_MENU) {
			appListOpening = true;
			currentView = VIEW_APP_LIST;
			if (firstAppListAnimation) {
				firstAppListAnimation = false;
				appListView.layout(0, viewFlipper.getHeight(), viewFlipper.getWidth(), viewFlipper.getHeight() * 2);
			}
			appListView.setBackgroundColor(drawingCanvasView.getBorderColor());
			appListView.willLoad();
			viewFlipper.setOutAnimation(null);
			viewFlipper.setInAnimation(animationUpAndIn);
			viewFlipper.showNext();
		}
	}
	
	private void showAppListComplete() {
		appListOpening = false;
		appListView.didLoad();
	}
	
	/**
	 * Slides child 3 down and out, back to the menu at child 2.
	 */
	public void closeAppList() {
		if (!isAnimating && currentView == VIEW_APP_LIST) {
			appListClosing = true;
			currentView = VIEW_MENU;
			viewFlipper.setOutAnimation(animationDownAndOut);
			viewFlipper.setInAnimation(null);
			viewFlipper.showPrevious();
		}
	}
	
	private void closeAppListComplete() {
		appListClosing = false;
	}
	
	/* Share Screen Methods
	/ --------------------------------------------- */

	public void showShare(Bitmap bitmap) {
		// Opens from the menu or drawing screen by jumping straight to child 4: from drawing 1 +
		// (4 - 1) = 4, from the menu 2 + (4 - 2) = 4.
		if (!isAnimating && (currentView == VIEW_MENU || currentView == VIEW_DRAWING)) {
			shareOpenedFromDrawingCanvas = currentView == VIEW_DRAWING;
			shareOpening = true;
			currentView = VIEW_SHARE;
			if (firstShareAnimation) {
				firstShareAnimation = false;
				shareView.layout(0, viewFlipper.getHeight(), viewFlipper.getWidth(), viewFlipper.getHeight() * 2);
			}
			shareView.setImage(bitmap);
			shareView.setBackgroundColor(drawingCanvasView.getBorderColor());
			shareView.willLoad();
			viewFlipper.setOutAnimation(null);
			viewFlipper.setInAnimation(animationUpAndIn);
			if (shareOpenedFromDrawingCanvas) {
				viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild() + (VIEW_SHARE - VIEW_DRAWING));
			} else {
				viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild() + (VIEW_SHARE - VIEW_MENU));
			}
		}
	}

	private void showShareComplete() {
		shareOpening = false;
		shareView.didLoad();
	}

	/**
	 * currentView is set back first; the index jump reverses the one in showShare, 4 - 3 = 1 or 4
	 * - 2 = 2.
	 */
	public void closeShare() {
		if (!isAnimating && currentView == VIEW_SHARE) {
			shareClosing = true;
			if (shareOpenedFromDrawingCanvas) {
				currentView = VIEW_DRAWING;
			} else {
				currentView = VIEW_MENU;
			}
			viewFlipper.setOutAnimation(animationDownAndOut);
			viewFlipper.setInAnimation(null);
			if (shareOpenedFromDrawingCanvas) {
				viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild() - (VIEW_SHARE - VIEW_DRAWING));
			} else {
				viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild() - (VIEW_SHARE - VIEW_MENU));
			}
		}
	}
	
	/**
	 * Drops the snapshot; the canvas transition restarts only when share was opened directly from
	 * the drawing screen, as closeMenuComplete does after the menu.
	 */
	private void closeShareComplete() {
		shareClosing = false;
		shareView.setImage(null);
		if (shareOpenedFromDrawingCanvas) {
			drawingCanvasView.transitionFromMenuStart();
		}
	}
	
	/* Upload Screen Methods
	/ --------------------------------------------- */

	public void showUpload(IUploadService uploadService, Bitmap bitmap,
			String titleText, String descriptionText, String uploadingText, String uploadFailedText, String uploadSucceededText, 
			boolean requireCredentials) {
		// Same as the full overload with the progress dialog not suppressed.
		showUpload(uploadService, bitmap, titleText, descriptionText, uploadingText, uploadFailedText, uploadSucceededText, requireCredentials, false);
	}
	
	public void showUpload(IUploadService uploadService, Bitmap bitmap,
			String titleText, String descriptionText, String uploadingText, String uploadFailedText, String uploadSucceededText, 
			boolean requireCredentials, boolean suppressProgressDialog) {
		// Only from the share screen; moves from child 4 to child 5.
		if (!isAnimating && currentView == VIEW_SHARE) {
			uploadOpening = true;
			currentView = VIEW_UPLOAD;
			if (firstUploadAnimation) {
				firstUploadAnimation = false;
				uploadView.layout(0, viewFlipper.getHeight(), viewFlipper.getWidth(), viewFlipper.getHeight() * 2);
			}
			uploadView.setImage(bitmap);
			uploadView.setBackgroundColor(drawingCanvasView.getBorderColor());
			uploadView.willLoad(uploadService, titleText, descriptionText, uploadingText, uploadFailedText, uploadSucceededText, requireCredentials, suppressProgressDialog);
			viewFlipper.setOutAnimation(null);
			viewFlipper.setInAnimation(animationUpAndIn);
			viewFlipper.showNext();
		}
	}

	private void showUploadComplete() {
		uploadOpening = false;
		uploadView.didLoad();
	}

	public void closeUpload() {
		if (!isAnimating && currentView == VIEW_UPLOAD) {
			uploadClosing = true;
			currentView = VIEW_SHARE;
			viewFlipper.setOutAnimation(animationDownAndOut);
			viewFlipper.setInAnimation(null);
			viewFlipper.showPrevious();
		}
	}
	
	private void closeUploadComplete() {
		uploadClosing = false;
		uploadView.setImage(null);
	}
	
	/* User Credentials Screen Methods
	/ --------------------------------------------- */

	public void showUserCredentials() {
		// Only from the upload screen. Unlike the other screens it is placed above the flipper and
		// slides down, and it is pre-filled with the credentials entered last time.
		if (!isAnimating && currentView == VIEW_UPLOAD) {
			userCredentialsOpening = true;
			currentView = VIEW_UPLOAD_CREDENTIALS;
			if (firstUserCredentialsAnimation) {
				firstUserCredentialsAnimation = false;
				// Spans -height to 0, so the down-and-in slide starts just above the visible area.
				userCredentialsView.layout(0, -viewFlipper.getHeight(), viewFlipper.getWidth(), 0);
			}
			userCredentialsView.setUsername(twitterUsername);
			userCredentialsView.setPassword(twitterPassword);
			userCredentialsView.setBackgroundColor(drawingCanvasView.getBorderColor());
			userCredentialsView.willLoad();
			
			viewFlipper.setOutAnimation(null);
			viewFlipper.setInAnimation(animationDownAndIn);
			viewFlipper.showNext();
		}
	}

	private void showUserCredentialsComplete() {
		userCredentialsOpening = false;
		userCredentialsView.didLoad();
	}

	/**
	 * Slides back up and out, returning to the upload screen at child 5.
	 */
	public void closeUserCredentials() {
		if (!isAnimating && currentView == VIEW_UPLOAD_CREDENTIALS) {
			userCredentialsClosing = true;
			currentView = VIEW_UPLOAD;
			viewFlipper.setOutAnimation(animationUpAndOut);
			viewFlipper.setInAnimation(null);
			viewFlipper.showPrevious();
		}
	}
	
	private void closeUserCredentialsComplete() {
		userCredentialsClosing = false;
		// Only an OK close stores the credentials and starts the upload; any other close leaves
		// the upload screen waiting.
		if (userCredentialsView.isOk()) {
			twitterUsername = userCredentialsView.getUsername();
			twitterPassword = userCredentialsView.getPassword();
			uploadView.startUpload();
		}
	}
	
	/* Animation Methods
	/ --------------------------------------------- */
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// isAnimating is cleared first so the completion step and the next user action can start a
		// new transition.
		isAnimating = false;
		if (menuClosing) {
			closeMenuComplete();
		} else if (menuOpening) {
			showMenuComplete();
		} else if (appListClosing) {
			closeAppListComplete();
		} else if (appListOpening) {
			showAppListComplete();
		} else if (shareClosing) {
			closeShareComplete();
		} else if (shareOpening) {
			showShareComplete();
		} else if (uploadOpening) {
			showUploadComplete();
		} else if (uploadClosing) {
			closeUploadComplete();
		} else if (userCredentialsOpening) {
			showUserCredentialsComplete();
		} else if (userCredentialsClosing) {
			closeUserCredentialsComplete();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationStart(Animation animation) {
		// Set when the slide begins, not when the show or close method is called.
		isAnimating = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the current screen in the reverse of the order it opened; on the splash
		// screen it falls through to the default handling, as do all other keys.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentView == VIEW_DRAWING) {
				showSplashScreen();
			} else if (currentView == VIEW_MENU) {
				closeMenu();
			} else if (currentView == VIEW_SHARE) {
				closeShare();
			} else if (currentView == VIEW_APP_LIST) {
				closeAppList();
			} else if (currentView == VIEW_UPLOAD) {
				closeUpload();
			} else if (currentView == VIEW_UPLOAD_CREDENTIALS) {
				closeUserCredentials();
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/* Accelerometer Methods
	/ --------------------------------------------- */
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Sums the squares of the three axes and compares with the squared threshold, so no square
		// root is needed. At rest about 9.81² = 96 stays below 486.9; a reading of (15, 15, 5)
		// gives 475, still no shake, while (18, 12, 5) gives 493 and counts as one.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            double force = event.values[0] * event.values[0];
            force += event.values[1] * event.values[1];
            force += event.values[2] * event.values[2];
            if (threshold < force) {
                onShaking();
            } else {
            	onNotShaking();
            }
        }
	}

    /**
     * Acts only on the first over-threshold reading of a shake; further readings just refresh the
     * timestamp, so a continuous shake triggers a single action. On the drawing screen nothing
     * happens while playback runs, and on the credentials screen a shake does nothing.
     */
    private void onShaking() {
        long now = SystemClock.uptimeMillis();

        if (lastShakeTimestamp == 0) {
            lastShakeTimestamp = now;
            
            if (currentView == VIEW_SPLASH_SCREEN) {
            	closeSplashScreen();
            } else if (currentView == VIEW_DRAWING) {
            	if (!drawingCanvasView.isPlaybackRunning()) {
		            if (shakeMode == SHAKE_MODE_PROMPT_UNDO_CLEAR) {
		            	confirmUndoOrClear();
		            } else if (shakeMode == SHAKE_MODE_PROMPT_CLEAR_ONLY) {
		            	confirmClear("Would you like to clear your drawing?", "Clear", "Cancel");
		            } else if (shakeMode == SHAKE_MODE_NO_PROMPT_UNDO_CLEAR) {
		            	drawingCanvasView.undoOrClear();
		            } else if (shakeMode == SHAKE_MODE_NO_PROMPT_CLEAR_ONLY) {
		            	drawingCanvasView.clear();
		            }
            	}
            } else if (currentView == VIEW_MENU) {
            	closeMenu();
            } else if (currentView == VIEW_APP_LIST) {
            	closeAppList();
            } else if (currentView == VIEW_SHARE) {
            	closeShare();
            } else if (currentView == VIEW_UPLOAD) {
            	closeUpload();
            }
        } else {
        	lastShakeTimestamp = now;
        }
    }

    /**
     * Ends a shake once more than gap ms pass since the last strong reading: with the last at 1000
     * ms, a quiet reading at 1400 keeps it and one at 1501 resets it.
     */
    private void onNotShaking() {
    	long now = SystemClock.uptimeMillis();
        if (lastShakeTimestamp > 0) {
            if (now - lastShakeTimestamp > gap) {
                lastShakeTimestamp = 0;
            }
        }
    }
    
    /* Undo/Clear Methods
	/ --------------------------------------------- */
    
    public void confirmClear() {
    	// Stronger wording and Yes/No buttons than the clear prompt used for shakes.
    	confirmClear("Are you sure you want to clear your drawing? This action cannot be undone.", "Yes", "No");
    }
    
    /**
     * Yes clears the canvas; the second button only closes the dialog.
     */
    private void confirmClear(String message, String yesText, String noText) {
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(message);
		alertDialog.setButton(yesText, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			drawingCanvasView.clear();
    		} 
    	});
		alertDialog.setButton2(noText, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) { } 
    	});
		alertDialog.show();
    }
    
    /**
     * Offers Undo, Clear and Cancel when the canvas can undo; otherwise falls back to the
     * clear-only prompt.
     */
    public void confirmUndoOrClear() {
    	if (drawingCanvasView.canUndo()) {
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage("Would you like to undo the last operation or clear your drawing?");
			alertDialog.setButton("Undo", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			drawingCanvasView.undo();
	    		} 
	    	});
			alertDialog.setButton3("Clear", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			drawingCanvasView.clear();
	    		} 
	    	});
			alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) { } 
	    	});
			alertDialog.show();
    	} else {
    		confirmClear("Would you like to clear your drawing?", "Clear", "Cancel");
    	}
    }
    
    /* Background Image Methods
	/ --------------------------------------------- */

    public void confirmClearBackground() {
    	confirmClearBackground("Are you sure you want to clear your background image?", "Yes", "No");
    }
    
    /**
     * After clearing the background it calls closeMenu, which acts only if the menu screen is
     * showing.
     */
    private void confirmClearBackground(String message, String yesText, String noText) {
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(message);
		alertDialog.setButton(yesText, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			drawingCanvasView.setBackgroundPhoto(null);
    			closeMenu();
    		}
    	});
		alertDialog.setButton2(noText, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) { }
    	});
		alertDialog.show();
    }
    
    /* Image/Persistence Methods
	/ --------------------------------------------- */
    
    public void saveImageToMediaLibrary(Bitmap bitmap) throws Exception {
    	// Uses the Pictures folder on mounted external storage and a fixed path otherwise. The
    	// name is the prefix plus whole seconds: at 5000500 ms it becomes prefix5000.png, so two
    	// saves in one second share a name. Exceptions go to the caller.
    	File photoDirectory;
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		photoDirectory = new File(Environment.getExternalStorageDirectory(), "Pictures/");
    	} else {
    		photoDirectory = new File("/mnt/media/My Files/Pictures/");
    	}
    	File photoFile = new File(photoDirectory, String.format("%1s%1d.png", getImageFileNamePrefix(), System.currentTimeMillis() / 1000));
    	OutputStream os = null;
    	// Marks whether the stream is open, so finally closes it only when writing failed after
    	// opening.
    	boolean fileOpen = false;
    	try {
    		photoDirectory.mkdirs();
    		os = new FileOutputStream(photoFile);
    		fileOpen = true;
    		os.write(ImageUtils.getImageBytesPng(bitmap));
    		os.flush();
    		os.close();
    		fileOpen = false;
    		// make the new file visible in the media library
    		new SingleMediaScanner(this, photoFile);
    	} finally {
    		if (fileOpen) try {
    			os.close();
    		} catch (Exception e) { }
    	}
    }
    
    /**
     * With no file name the temp directory itself is returned.
     */
    private File getWorldReadableImagePngFile() {
    	return getWorldReadableImagePngFile(null, false);
    }
    
    /**
     * The temp directory is Android/data/<package>/temp on mounted external storage, otherwise
     * under a fixed path; the directory is created only when asked.
     */
    private File getWorldReadableImagePngFile(String filename, boolean createDirectoryIfNotExist) {
    	File photoDirectory;
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    	photoDirectory = new File(Environment.getExternalStorageDirectory(), String.format("Android/data/%s/temp", getApplicationInfo().packageName));
    	} else {
    		photoDirectory = new File(String.format("/mnt/media/Android/data/%s/temp", getApplicationInfo().packageName));
    	}
    	if (createDirectoryIfNotExist && !photoDirectory.exists()) {
    		try {
    			photoDirectory.mkdirs();
    		} catch (Exception e) { }
    	}
    	File photoFile = null;
    	if (filename != null) {
    		photoFile = new File(photoDirectory, filename);
    	} else {
    		photoFile = photoDirectory;
    	}
    	return photoFile;
    }
    
    public void saveImagePng(Bitmap bitmap, String filename) {
    	saveImagePng(bitmap, filename, false);
    }
    
    /**
     * worldReadable false writes to app-private storage through openFileOutput; true writes into
     * the external temp directory, creating it if needed, so other apps such as an email client
     * can read the file. Any exception returns null, which sendEmail checks.
     */
    @SuppressLint("WorldWriteableFiles")
	public File saveImagePng(Bitmap bitmap, String filename, boolean worldReadable) {
		FileOutputStream fos = null;
		boolean fileOpen = false;
		File photoFile = null;
		File photoDirectory = null;
		if (worldReadable) {
			photoDirectory = getWorldReadableImagePngFile();
		}
		try {
			if (!worldReadable) {
				fos = openFileOutput(filename, worldReadable ? Context.MODE_WORLD_WRITEABLE : Context.MODE_PRIVATE);
				photoFile = getFileStreamPath(filename);
			} else {
				if (!photoDirectory.exists()) {
					photoDirectory.mkdirs();
				}
				photoFile = new File(photoDirectory, filename);
				fos = new FileOutputStream(photoFile.getAbsolutePath());
			}
			fileOpen = true;
	        fos.write(ImageUtils.getImageBytesPng(bitmap));
	        fos.flush();
			fos.close();
			fileOpen = false;
		} catch (Exception e) {
			e.printStackTrace();
			photoFile = null;
		} finally {
			if (fileOpen) try {
				fos.close();
			} catch (Exception e) { }
		}
		return photoFile;
	}
    
    /**
     * Returns null when the private file is missing or BitmapFactory cannot decode it.
     */
    public Bitmap loadImage(String filename) {
    	Bitmap image = null;
		FileInputStream fis = null;
		boolean fileOpen = false;
		try {
			fis = openFileInput(filename);
			image = BitmapFactory.decodeStream(fis);
			fis.close();
			fileOpen = false;
		} catch (IOException e) {
			// this will happen if the file doesn't exist, which is normal on a clean install
		} finally {
			if (fileOpen) try {
				fis.close();
			} catch (Exception e) { }
		}
		return image;
	}
    
    /**
     * Stored as a decimal string, so opaque red 0xFFFF0000 is written as -65536.
     */
    public void saveColor(int color, String filename) {
    	FileOutputStream fos = null;
		boolean fileOpen = false;
		try {
			fos = openFileOutput(filename, Context.MODE_PRIVATE);
			fileOpen = true;
	        fos.write(String.valueOf(color).getBytes());
	        fos.flush();
	        fos.close();
	        fileOpen = false;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileOpen) try {
				fos.close();
			} catch (Exception e) { }
		}
    }
    
	/**
	 * Each byte becomes one char, which is enough for the digits and minus sign saveColor writes.
	 * A missing, blank or unparseable file yields Color.TRANSPARENT, which is 0.
	 */
	public int loadColor(String filename) {
    	int color = Color.TRANSPARENT;
    	FileInputStream fis = null;
		boolean fileOpen = false;
		String colorStr = null;
		try {
			fis = openFileInput(filename);
		    byte[] buffer = new byte[1024];
		    int bytesRead;
		    StringBuilder sb = new StringBuilder();
		    while ((bytesRead = fis.read(buffer, 0, buffer.length)) > 0) {
		    	for (int i = 0; i < bytesRead; i++) {
		    		sb.append((char)buffer[i]);
		    	}
		    }
		    colorStr = sb.toString();
			fis.close();
			fileOpen = false;
		} catch (Exception e) {
			// this will happen if the file doesn't exist, which is normal on a clean install
			colorStr = null;
		} finally {
			if (fileOpen) try {
				fis.close();
			} catch (Exception e) { }
		}
		if (colorStr != null && colorStr.trim().length() != 0) {
			try {
				color = Integer.parseInt(colorStr);
			} catch (Exception e) { }
		}
		return color;
    }
    
    /**
     * Written with the platform default encoding; loadContents turns each byte into one char, so
     * ASCII text reads back exactly.
     */
    public void saveContents(String contents, String filename) {
    	FileOutputStream fos = null;
		boolean fileOpen = false;
		try {
			fos = openFileOutput(filename, Context.MODE_PRIVATE);
			fileOpen = true;
	        fos.write(contents.getBytes());
	        fos.flush();
	        fos.close();
	        fileOpen = false;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileOpen) try {
				fos.close();
			} catch (Exception e) { }
		}
    }
    
    /**
     * Returns null when the file is missing or cannot be read.
     */
    public String loadContents(String filename) {
    	FileInputStream fis = null;
		boolean fileOpen = false;
		String contents = null;
		try {
			fis = openFileInput(filename);
		    byte[] buffer = new byte[1024];
		    int bytesRead;
		    StringBuilder sb = new StringBuilder();
		    while ((bytesRead = fis.read(buffer, 0, buffer.length)) > 0) {
		    	for (int i = 0; i < bytesRead; i++) {
		    		sb.append((char)buffer[i]);
		    	}
		    }
		    contents = sb.toString();
			fis.close();
			fileOpen = false;
		} catch (Exception e) {
			// this will happen if the file doesn't exist, which is normal on a clean install
		} finally {
			if (fileOpen) try {
				fis.close();
			} catch (Exception e) { }
		}
		return contents;
    }
    
    private void saveDeviceId(String deviceId) {
    	FileOutputStream fos = null;
		boolean fileOpen = false;
		try {
			fos = openFileOutput(DEVICE_ID_FILENAME, Context.MODE_PRIVATE);
			fileOpen = true;
	        fos.write(deviceId.getBytes());
	        fos.flush();
	        fos.close();
	        fileOpen = false;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileOpen) try {
				fos.close();
			} catch (Exception e) { }
		}
    }
    
   	/**
   	 * Lookup order: the private file, then the copy in the external cache, copied into private
   	 * storage when found, then a new random UUID saved privately. A blank value is replaced by a
   	 * new random UUID at the end.
   	 */
   	private String loadOrCreateDeviceId() {
       	FileInputStream fis = null;
   		boolean fileOpen = false;
   		String deviceId = null;
   		try {
   			fis = openFileInput(DEVICE_ID_FILENAME);
   		    byte[] buffer = new byte[1024];
   		    int bytesRead;
   		    StringBuilder sb = new StringBuilder();
   		    while ((bytesRead = fis.read(buffer, 0, buffer.length)) > 0) {
   		    	for (int i = 0; i < bytesRead; i++) {
   		    		sb.append((char)buffer[i]);
   		    	}
   		    }
   		    deviceId = sb.toString();
   			fis.close();
   			fileOpen = false;
   		} catch (Exception e) {
   			// this will happen if the file doesn't exist, which is normal on a clean install
   			try {
   				deviceId = loadDeviceIdExternalStorageIfExists();
   				if (deviceId != null) {
   					saveDeviceId(deviceId);
   				}
   			} catch (Exception e1) {
   				deviceId = null;
   			}
   		} finally {
   			// finally runs on both paths, so a new id is made whenever neither store produced one.
   			if (deviceId == null) {
   				try {
   					deviceId = UUID.randomUUID().toString();
   					saveDeviceId(deviceId);
   				} catch (Exception e) {
   					deviceId = null;
   				}
   			}
   			if (fileOpen) try {
   				fis.close();
   			} catch (Exception e) { }
   		}
   		if (deviceId == null || deviceId.trim().length() == 0) {
   			deviceId = UUID.randomUUID().toString();
   		}
   		return deviceId;
       }
       
       /**
        * Returns null when external storage is not mounted, the cache directory or file is
        * missing, or reading fails.
        */
       private String loadDeviceIdExternalStorageIfExists() {
       	String deviceId = null;
       	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
       		return deviceId;
       	}
       	File cacheDirectory = new File(Environment.getExternalStorageDirectory(), String.format("Android/data/%s/cache", getApplicationInfo().packageName));
       	if (!cacheDirectory.exists()) {
       		return deviceId;
       	}
       	FileInputStream fis = null;
   		boolean fileOpen = false;
   		try {
   			File deviceIdFile = new File(cacheDirectory, DEVICE_ID_FILENAME);
   			if (deviceIdFile.exists())
   			{
   				fis = new FileInputStream(deviceIdFile.getAbsolutePath());
   			    byte[] buffer = new byte[1024];
   			    int bytesRead;
   			    StringBuilder sb = new StringBuilder();
   			    while ((bytesRead = fis.read(buffer, 0, buffer.length)) > 0) {
   			    	for (int i = 0; i < bytesRead; i++) {
   			    		sb.append((char)buffer[i]);
   			    	}
   			    }
   			    deviceId = sb.toString();
   				fis.close();
   				fileOpen = false;
   			}
   		} catch (Exception e) {
   			deviceId = null;
   		} finally {
   			if (fileOpen) try {
   				fis.close();
   			} catch (Exception e) { }
   		}
   		return deviceId;
       }

    /* Image Importing Methods
   	/ --------------------------------------------- */
      
     public void importPhotoFromCamera() {
     	// The photo target is a fixed name in the external temp directory, created here; the
     	// camera writes the full image there and onActivityResult imports it.
     	cameraImageUri = Uri.fromFile(getWorldReadableImagePngFile(String.format("%s.png", getImageFileNamePrefix()), true));
     	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
  	    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
  	    startActivityForResult(intent, INTENT_CODE_CAMERA_PHOTO);
     }
     
     /**
      * Any image provider can answer through the chooser; the result arrives with
      * INTENT_CODE_GALLERY_PHOTO.
      */
     public void importPhotoFromGallery() {
     	Intent intent = new Intent();
  		intent.setType("image/*");
  		intent.setAction(Intent.ACTION_GET_CONTENT);
  		startActivityForResult(Intent.createChooser(intent, "Select Picture"), INTENT_CODE_GALLERY_PHOTO);
     }
     
     /**
      * Resolves a file path through the media store DATA column and falls back to the URI's own
      * path, as for the camera's file URI. The old background is recycled before the new one is
      * decoded at about screen size; on success the menu closes, and any exception is ignored.
      */
     private void importPhotoFromUri(Uri imageUri) {
     	try {
	     	String selectedImagePath;
	        selectedImagePath = getPath(imageUri);
	        if(selectedImagePath == null) {
	         selectedImagePath = imageUri.getPath();
	        }
	    	drawingCanvasView.recycleBackgroundPhoto();  
	    	Display display = getWindowManager().getDefaultDisplay();
	        Bitmap bitmap = loadPhoto(selectedImagePath, display.getWidth(), display.getHeight());
	        if (bitmap != null) {
	        	drawingCanvasView.setBackgroundPhoto(bitmap);
	        	closeMenu();
	        }
     	} catch (Exception e) {
     		
     	}
     }
     
     /**
      * Reads the first row of the query; a null cursor gives null so the caller falls back to the
      * URI path.
      */
     private String getPath(Uri uri) {
    	 String result = null;
    	 String[] projection = { MediaStore.Images.Media.DATA };
    	 Cursor cursor = managedQuery(uri, projection, null, null, null);
    	 if(cursor!=null) {
    		 int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    		 cursor.moveToFirst();
    		 result = cursor.getString(column_index);
    	 }
    	 return result;
     }
      
     private Bitmap loadPhoto(String photoFile, int reqWidth, int reqHeight) {
    	// First decode with inJustDecodeBounds=true to check dimensions
    	final BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(photoFile, options);
    	
    	// Determine how much to scale
    	int inSampleSize = 1;
	   	// For example, a 3264×2448 landscape photo on an 800×480 display uses the height ratio
	   	// 2448/480 = 5.1, which rounds to 5. Landscape images divide by reqHeight and portrait
	   	// images by reqWidth. BitmapFactory treats an inSampleSize of 1 or less as full size, so a
	   	// rounded 0 decodes unscaled.
	   	if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
	   	    if (options.outWidth > options.outHeight) {
	   	        inSampleSize = Math.round((float)options.outHeight / (float)reqHeight);
	   	    } else {
	   	        inSampleSize = Math.round((float)options.outWidth / (float)reqWidth);
	   	    }
	   	}
	    // A fresh options object has inJustDecodeBounds false, so this pass decodes pixels at the
	    // chosen sample size.
	    final BitmapFactory.Options options2 = new BitmapFactory.Options();
	    options2.inSampleSize = inSampleSize;
	    
	    Log.d(LOG_TAG, String.format("Loading bitmap; reqWidth=%d; reqHeight=%d; inSampleSize=%d", reqWidth, reqHeight, inSampleSize));
		return BitmapFactory.decodeFile(photoFile, options2);
     }
     
     /* Sharing/Uploading Methods
   	/ --------------------------------------------- */
     
    public void sendEmail(Bitmap bitmap) {
    	// The PNG goes to the world-readable temp file so the mail app can attach it; a failed
    	// save shows an error dialog instead.
    	File photoFile = saveImagePng(bitmap, String.format("%s.png", getImageFileNamePrefix()), true);
    	if (photoFile != null) {
	        Intent i = new Intent(android.content.Intent.ACTION_SEND);
	        i.putExtra(Intent.EXTRA_SUBJECT, getDefaultEmailSubject());
	        i.setType("application/octet-stream");
	        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photoFile));
	        startActivity(Intent.createChooser(i, "Send Email"));
    	} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage("Error saving drawing.  Please try again.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) { }
	    	});
			alertDialog.show();
    	}
    }
    
    /**
     * The network post runs off the UI thread; its outcome reaches the upload screen through
     * uploadSucceeded or uploadFailed.
     */
    public void startPostToTwitter(final Bitmap bitmap, final String caption) {
    	final Thread t = new Thread(new Runnable() {
    		public void run() {
    			doPostToTwitter(bitmap, caption);
    		}
    	});
    	t.start();
    }
    
	private void doPostToTwitter(Bitmap bitmap, String caption) {
		boolean success = false;
		try {
			// The endpoint can be overridden by the twitpic.url system property; otherwise the
			// built-in default is used.
			String url = System.getProperty("twitpic.url", "https://twitpic.com/api/uploadAndPost");
			byte[] imageBytes = ImageUtils.getImageBytesPng(bitmap);
			HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
			HttpPost httpPost = new HttpPost(url);
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, DEFAULT_POST_REQUEST_TIMEOUT);
			httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, DEFAULT_POST_REQUEST_TIMEOUT);
	        MultipartEntity entity = new MultipartEntity();
	        entity.addPart("media", new ByteArrayBody(imageBytes, IMAGE_MIME, String.format("%s.png", getImageFileNamePrefix())));
          	entity.addPart("username", new StringBody(twitterUsername, Charset.forName("UTF-8")));
    		entity.addPart("password", new StringBody(twitterPassword, Charset.forName("UTF-8")));
    		entity.addPart("message", new StringBody(caption));
	        httpPost.setEntity(entity);
	        String responseString;
	        try {
	        	HttpResponse response = httpClient.execute(httpPost);
	        	responseString = readResponseBody(response.getEntity());
	        } finally {
	        	// The connection manager is shut down even when execute or reading the body
	        	// throws.
	        	httpClient.getConnectionManager().shutdown();
	        }

	        // Success needs the status marker past index 0 of the body; code 1001 is reported as
	        // bad credentials, and any other body or any exception, including a null body, gives a
	        // generic failure.
	        success = responseString.indexOf("status=\"ok\"") > 0;
	        if (success) {
	        	uploadSucceeded();
	        } else {
	        	boolean invalidUsernameOrPassword = responseString.indexOf("code=\"1001\"") > 0;
	        	if (invalidUsernameOrPassword) {
	        		uploadFailed("Invalid username or password.");
	        	} else {
	        		uploadFailed(null);
	        	}
	        }
		} catch (Exception e) {
			uploadFailed(null);
		}
	}  
	
	/**
	 * A known length is read in chunks into a buffer of that size; an unknown (-1) or zero length
	 * falls back to line-by-line reading. Read errors are logged and whatever was read so far is
	 * returned.
	 */
	private String readResponseBody(HttpEntity httpEntity) {
        int length = (int) httpEntity.getContentLength();
        String body = null;
        if (length > 0) {
        	StringBuffer stringBuffer = new StringBuffer(length);
            InputStreamReader inputStreamReader;
            try {
            	inputStreamReader = new InputStreamReader(httpEntity.getContent(), HTTP.UTF_8);
            	// Each read asks for at most length - 1 chars, so a 200-char body is taken at most
            	// 199 chars per call until the stream ends.
            	int count = length - 1;
                char[] buffer = new char[length];
                int i = 0;
                while ((i = inputStreamReader.read(buffer, 0, count)) > 0) {
            		stringBuffer.append(buffer, 0, i);
            	}
            } catch (UnsupportedEncodingException e) {
            	Log.e(LOG_TAG, e.getMessage());
            } catch (IllegalStateException e1) {
            	Log.e(LOG_TAG, e1.getMessage());
            } catch (IOException e2) {
            	Log.e(LOG_TAG, e2.getMessage());
            }
            body = stringBuffer.toString();
        } else {
            try {
				body = convertStreamToString(httpEntity.getContent());
			} catch (IOException e) {
				Log.e(LOG_TAG, e.getMessage());
			}          
        }
        return body;
    }
	
	/**
	 * Reads lines in the platform default charset and appends a newline after each, so the result
	 * ends with one even if the body did not; the stream is closed in finally.
	 */
	private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
	
	/**
	 * The thread only hands work back to the main thread through taskHandler, because Facebook
	 * authorization shows a dialog.
	 */
	public void startPostToFacebook(final Bitmap bitmap, final String caption) {
    	final Thread t = new Thread(new Runnable() {
    		public void run() {
    			doPostToFacebook(bitmap, caption);
    		}
    	});
    	t.start();
	}
	
	private void doPostToFacebook(final Bitmap bitmap, final String caption) {
		final Facebook facebookFinal = this.facebook;
		taskHandler.post(new Runnable() {
			public void run() {
				doPostToFacebookOnMainThread(facebookFinal, bitmap, caption);
			}
		});
	}
	/**
	 * Authorization runs on the main thread; on success the photo and caption are posted to
	 * /me/photos on another thread, while errors and cancel go to the upload screen through the
	 * main-thread helpers.
	 */
	private void doPostToFacebookOnMainThread(final Facebook facebook, final Bitmap bitmap, final String caption) {
		facebook.authorize(this, new String[] {"publish_stream"}, new DialogListener() {
	        public void onComplete(Bundle values) {
	        	final Thread t = new Thread(new Runnable() {
		    		public void run() {
		    			byte[] imageBytes = ImageUtils.getImageBytesPng(bitmap);
		    			Bundle parameters = new Bundle();
		    		    parameters.putString("message", caption);
		    		    parameters.putByteArray("source", imageBytes);
						try {
							facebook.request("/me/photos", parameters, "POST");
							uploadSucceeded();
						} catch (Exception e) {
							uploadFailed(null);
						}
		    		}
		    	});
		    	t.start();
	        }

	        public void onFacebookError(FacebookError e) {
	            uploadFailed(e.getMessage());
	        }

	        public void onError(DialogError e) {
	        	uploadFailed(e.getMessage());
	        }

	        public void onCancel() {
	        	uploadCancelled();
	        }
	    });
		taskHandler.post(new Runnable() {
			public void run() { }
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // The camera result carries no data here, so the stored cameraImageUri is imported; the
	    // gallery result carries the chosen URI.
	    if (requestCode == INTENT_CODE_CAMERA_PHOTO) {   
	    	if (resultCode == RESULT_OK) {
	    		importPhotoFromUri(cameraImageUri);
	    	}
	    } else if (requestCode == INTENT_CODE_GALLERY_PHOTO) {
	    	if (resultCode == RESULT_OK) {  
				Uri selectedImageUri = data.getData();
				importPhotoFromUri(selectedImageUri);
			}
	    } else {
	    	// Request codes other than the two photo codes are passed to the Facebook client.
	    	facebook.authorizeCallback(requestCode, resultCode, data);
	    }
	}
    
	/**
	 * Runs the site upload off the UI thread.
	 */
	public void startPostToSite(final Bitmap bitmap, final String caption) {
    	final Thread t = new Thread(new Runnable() {
    		public void run() {
    			doPostToSite(bitmap, caption);
    		}
    	});
    	t.start();
    }
    
	/**
	 * Builds the request from the caption, the PNG bytes and the device id; success needs a
	 * non-null response whose isSuccess is true, and any exception counts as failure.
	 */
	private void doPostToSite(Bitmap bitmap, String caption) {
		try {
			byte[] imageBytes = ImageUtils.getImageBytesPng(bitmap);
			Drawing drawing = new Drawing();
			drawing.setCaption(caption);
			ImageRequest imageRequest = new ImageRequest();
			imageRequest.setImageType("png");
			imageRequest.setImageBytes(imageBytes);
			DrawingRequest drawingRequest = new DrawingRequest();
			drawingRequest.setClientId(deviceId);
			drawingRequest.setClientType("Android");
			drawingRequest.setObject(drawing);
			drawingRequest.setImageRequest(imageRequest);
			DrawingResponse drawingResponse = DrawingService.addDrawing(drawingRequest, getSiteBaseUrl());
			if (drawingResponse != null && drawingResponse.isSuccess()) {
				uploadSucceeded();
			} else {
				uploadFailed(null);
			}
		} catch (Exception e) {
			uploadFailed(null);
		}
	}
	
	/**
	 * Upload outcomes come from worker threads, so they are posted to the main thread before
	 * touching the upload view.
	 */
	private void uploadSucceeded() {
		taskHandler.post(new Runnable() {
			public void run() {
				uploadView.uploadSucceeded();
			}
		});
	}
	
	private void uploadCancelled() {
		taskHandler.post(new Runnable() {
			public void run() {
				uploadView.uploadCancelled();
			}
		});
	}
	
	private void uploadFailed(final String message) {
		taskHandler.post(new Runnable() {
			public void run() {
				uploadView.uploadFailed(message);
			}
		});
	}

    /* Audio Methods
   	/ --------------------------------------------- */
	
    public void enableAudio() {
    	// Only changes which stream the hardware volume keys adjust: music here, the ringer in
    	// disableAudio.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void disableAudio() {
    	setVolumeControlStream(AudioManager.STREAM_RING);
    }
}
