/*
 * Configures the shared drawing activity for this app. It turns on stroke drawing, image stamping
 * and Facebook upload, and supplies the brush colour groups, brush images, background colours,
 * font and naming strings that the base reads. Its factory methods return this app's own splash,
 * canvas, menu and share screens. Brush images are decoded on the first request and kept, so every
 * later call returns the same Bitmap objects. The site URL comes from a system property when one
 * is set.
 */
package com.minelia.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;

import com.minelia.android.view.DrawingCanvasMenuView;
import com.minelia.android.view.DrawingCanvasView;
import com.minelia.android.view.MenuView;
import com.minelia.android.view.ShareView;
import com.minelia.android.view.SplashScreenView;

import net._1am.android.drawing.app.DrawingAppActivity;

/**
 * The app's settings and screens on top of the drawing base; the builds supply ads and analytics.
 */
public abstract class MainActivity extends DrawingAppActivity {

	/**
	 * Java system property naming the site's API base URL, so a run can point it at another server.
	 */
	public static final String SITE_BASE_URL_PROPERTY = "minelia.site.url";

	/**
	 * Decoded once: the toolbar and menu match these objects with equals(), and onDestroy recycles them.
	 */
	private Bitmap[] brushImages;

	@Override
	public boolean isPathDrawingEnabled() { return true; }

	@Override
	public boolean isImageDrawingEnabled() { return true; }

	@Override
	public boolean isFacebookUploadSupported() { return true; }

	/**
	 * This is the second entry of the inherited width list; the toolbar test, cycling on from it,
	 * expects 8, 11, 3, then 5.
	 */
	@Override
	public int getDefaultBrushWidth() { return getBrushColorWidths()[1]; }

	@Override
	public int[][] getBrushColors() {
		// There are four colour groups, so menu slots past the fourth stay hidden; choosing the
		// second group makes its first colour, 0xFFFF69B4, the canvas border colour.
		return new int[][] {
				{ Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA },
				{ 0xFFFF69B4, 0xFFFFFFFF, 0xFFFF1493 },
				{ 0xFF9400D3, 0xFF00BFFF, 0xFF7CFC00 },
				{ Color.WHITE, Color.YELLOW }
			};
	}

	@Override
	public Bitmap[] getBrushImages() {
		// Null only until the first call; the three decoded images are then kept for the
		// activity's life, so index 1 here is the same object the canvas holds after the brush
		// image button is pressed.
		if (brushImages == null) {
			brushImages = new Bitmap[] {
					BitmapFactory.decodeResource(getResources(), R.drawable.star_yellow),
					BitmapFactory.decodeResource(getResources(), R.drawable.star7_pink),
					BitmapFactory.decodeResource(getResources(), R.drawable.sun_green)
				};
		}
		return brushImages;
	}

	/**
	 * The first entry, black, is the starting background; the toolbar background button moves to
	 * white.
	 */
	@Override
	public int[] getBackgroundColors() { return new int[] { Color.BLACK, Color.WHITE }; }

	@Override
	public Typeface getCustomFont() { return Typeface.DEFAULT_BOLD; }

	@Override
	public String getSiteName() { return "minelia"; }

	/**
	 * Read on every call, so setting the property before launch, as Launch does, redirects
	 * requests; without it the built-in default is used.
	 */
	@Override
	public String getSiteBaseUrl() { return System.getProperty(SITE_BASE_URL_PROPERTY, "http://www.minelia.example/api"); }

	@Override
	public String getImageFileNamePrefix() { return "minelia"; }

	@Override
	public String getDefaultEmailSubject() { return "My drawing"; }

	@Override
	public String getRevMobApplicationId() { return "YOUR_REVMOB_APP_ID"; }

	@Override
	public String getAdmobAdUnitId() { return "YOUR_ADMOB_AD_UNIT_ID"; }

	@Override
	public String getFacebookAppId() { return "YOUR_FACEBOOK_APP_ID"; }

	/**
	 * Each factory returns a new screen instance built on this activity.
	 */
	@Override
	protected SplashScreenView newSplashScreenView() { return new SplashScreenView(this); }

	@Override
	protected DrawingCanvasView newDrawingCanvasView() { return new DrawingCanvasView(this); }

	@Override
	protected DrawingCanvasMenuView newDrawingCanvasMenuView() { return new DrawingCanvasMenuView(this); }

	@Override
	protected MenuView newMenuView() { return new MenuView(this); }

	@Override
	protected ShareView newShareView() { return new ShareView(this); }
}
