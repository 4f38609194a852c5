/*
 * End-to-end checks of what a user does in the free build. Each test launches the app on the
 * simulated phone from AppTestBase and drives it with taps, strokes, menu choices, keys and
 * shakes. It then checks the current screen, canvas state, pixels, dialogs, toasts, started
 * intents and saved files. Pixels are read only after the looper has run frames, and stored
 * strokes are read after the activity is stopped so that they have been written. The helpers at
 * the end check for yellow pixels, write test photos and count full-screen ad dialogs.
 */
package com.minelia.android.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.ads.AdView;
import com.minelia.android.view.SplashScreenView;

import net._1am.android.drawing.app.op.DrawingOperationGroup;
import net._1am.android.drawing.app.view.AppListView;
import net._1am.android.drawing.app.view.DrawingCanvasViewGroup;
import net._1am.android.drawing.app.view.MenuView;
import net._1am.android.drawing.app.view.ShareView;
import net._1am.android.drawing.app.view.UploadView;
import net._1am.android.drawing.app.view.UserCredentialsView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JobsTest extends AppTestBase {

	@Test
	public void startShowsTheSplashScreen() throws Exception {
		launch();
		assertTrue(screen() instanceof SplashScreenView);
		// The logo is the first child of the splash screen's first child.
		ImageView logo = (ImageView) ((android.view.ViewGroup) ((android.view.ViewGroup) screen()).getChildAt(0)).getChildAt(0);
		assertNotNull(logo.getDrawable());
		int[] steps = { R.id.splashStep1TextView, R.id.splashStep2TextView, R.id.splashStep3TextView, R.id.splashStep4TextView };
		for (int i = 0; i < steps.length; i++) {
			TextView step = (TextView) activity.findViewById(steps[i]);
			assertTrue(step.isShown());
			// Steps 1 and 3 (even i) use one colour, and steps 2 and 4 the other.
			assertEquals(i % 2 == 0 ? 0xFF02B6CE : 0xFF3BCC94, step.getCurrentTextColor());
		}
	}

	@Test
	public void holdingStillOpensTheMenu() throws Exception {
		launchToDrawing();
		assertTrue(screen() instanceof DrawingCanvasViewGroup);
		holdForMenu();
		assertTrue(screen() instanceof MenuView);
	}

	@Test
	public void tapLeavesTheSplashForTheDrawingWithAds() throws Exception {
		launchToDrawing();
		DrawingCanvasViewGroup drawing = (DrawingCanvasViewGroup) screen();
		// Child order in the drawing screen: the toolbar at 0, above the canvas; the canvas at 1;
		// the AdMob banner at 2.
		assertSame(canvas(), drawing.getChildAt(1));
		assertTrue(drawing.getChildAt(0).isShown());
		assertTrue(drawing.getChildAt(0).getBottom() <= canvas().getTop());
		AdView banner = (AdView) drawing.getChildAt(2);
		assertTrue(banner.isShown());
		assertEquals("AdMob banner", banner.getText().toString());
		// The full-screen ad appears as an alert dialog as soon as the drawing screen shows.
		assertEquals("RevMob fullscreen ad", dialogMessage());
	}

	@Test
	public void drawingStampsBrushImagesAlongTheStroke() throws Exception {
		launchToDrawing();
		// 31 points 5 px apart, from x 40 to x 190 at y 100.
		float[] line = new float[62];
		for (int i = 0; i < 31; i++) {
			line[2 * i] = 40 + 5 * i;
			line[2 * i + 1] = 100;
		}
		stroke(line);
		// The starting brush stamps yellow, so both ends of the line show it.
		assertYellow(pixel(40, 100));
		assertYellow(pixel(190, 100));
		touch(MotionEvent.ACTION_DOWN, 60, 300);
		// A second finger goes down at (200, 300) as pointer index 1, so this two-finger touch
		// also stamps at that point.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 300, 200, 300);
		touch(MotionEvent.ACTION_UP, 60, 300);
		idle(100);
		assertYellow(pixel(200, 300));

		List<Integer> borderColors = new ArrayList<Integer>();
		// Samples the border colour every 100 ms for 7 s and keeps only the changes, which gives
		// the order the colours cycle in.
		for (int i = 0; i < 70; i++) {
			if (borderColors.isEmpty() || borderColors.get(borderColors.size() - 1) != canvas().getBorderColor()) {
				borderColors.add(canvas().getBorderColor());
			}
			idle(100);
		}
		assertEquals(Arrays.asList(Color.RED, Color.YELLOW, Color.GREEN), borderColors);

		List<DrawingOperationGroup> strokes = savedStrokes();
		assertEquals(2, strokes.size());
		PointF[] points = strokes.get(0).getPoints();
		// Stamps are 25 px apart along the 150 px line: 40, 65, ... 190, which makes 7 points.
		assertEquals(7, points.length);
		for (int i = 1; i < points.length; i++) {
			assertEquals(25, points[i].x - points[i - 1].x, 0.01);
		}
		// The two-finger touch is stored as one group of two points.
		assertEquals(2, strokes.get(1).getPoints().length);
	}

	private static void assertYellow(int color) {
		// The loose limits allow for blending at stamp edges; the hex value is the failure
		// message.
		assertTrue(Integer.toHexString(color), Color.red(color) > 200 && Color.green(color) > 180 && Color.blue(color) < 80);
	}

	@Test
	public void toolbarButtonsChangeTheBrushAndTheDrawing() throws Exception {
		launchToDrawing();
		int[] widths = new int[4];
		for (int i = 0; i < 4; i++) {
			click(R.id.toolbarBrushColorSizeButton);
			widths[i] = canvas().getBrushWidth();
		}
		// Each press moves to the next width and wraps from 11 back to 3.
		assertArrayEquals(new int[] { 8, 11, 3, 5 }, widths);
		click(R.id.toolbarBrushImageSizeButton);
		// The image size button sets the width used for image stamps, 50 here.
		assertEquals(50, canvas().getBrushWidth());
		click(R.id.toolbarBrushImageButton);
		assertSame(activity.getBrushImages()[1], canvas().getBrushImage());
		click(R.id.toolbarBackgroundColorButton);
		assertEquals(Color.WHITE, canvas().getBackgroundColor());

		stroke(100, 100, 130, 100);
		assertTrue(canvas().canUndo());
		click(R.id.toolbarUndoButton);
		assertFalse(canvas().canUndo());
		// Undo repaints with the white background chosen above.
		assertEquals(Color.WHITE, pixel(100, 100));

		stroke(100, 100, 130, 100);
		click(R.id.toolbarClearButton);
		assertEquals("Are you sure you want to clear your drawing? This action cannot be undone.", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Color.WHITE, pixel(100, 100));
		// Clearing also empties the undo history.
		assertFalse(canvas().canUndo());

		click(R.id.toolbarSettingsButton);
		idle(1000);
		assertTrue(screen() instanceof MenuView);
	}

	@Test
	public void menuChoicesSetTheBrush() throws Exception {
		launchToDrawing();
		holdForMenu();
		click(R.id.menuBrushColor2);
		// The second menu colour slot selects group index 1, and the border shows that group's
		// first colour.
		assertEquals(1, canvas().getBrushColorArrayIndex());
		assertEquals(0xFFFF69B4, canvas().getBorderColor());
		click(R.id.menuBrushImage3);
		assertSame(activity.getBrushImages()[2], canvas().getBrushImage());
		// Picking an image keeps the menu open; picking a width closes it.
		assertTrue(screen() instanceof MenuView);
		click(R.id.menuBrushWidth3);
		assertTrue(screen() instanceof DrawingCanvasViewGroup);
		// the toolbar takes the chosen width (8, the third) before the image width applies again
		assertEquals(R.drawable.brush_size_4, shadowOf(activity.findViewById(R.id.toolbarBrushColorSizeButton).getBackground()).getCreatedFromResId());

		holdForMenu();
		click(R.id.menuBrushImageWidth2);
		assertEquals(50, canvas().getBrushWidth());
		assertTrue(screen() instanceof DrawingCanvasViewGroup);

		holdForMenu();
		click(R.id.menuBackButton);
		assertTrue(screen() instanceof DrawingCanvasViewGroup);
	}

	@Test
	public void saveWritesAPngToPictures() throws Exception {
		launchToDrawing();
		stroke(100, 100, 130, 100);
		holdForMenu();
		click(R.id.menuSaveButton);
		assertEquals("Your drawing was saved successfully to your media library.", ShadowToast.getTextOfLatestToast());
		click(R.id.menuBackButton);
		Thread.sleep(1100); // names are to the second
		// A second save, this time through the options menu item.
		shadowOf(activity).clickMenuItem(R.id.menuDrawingCanvasSave);

		File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures").listFiles();
		assertEquals(2, saved.length);
		for (File file : saved) {
			// The name is the getImageFileNamePrefix value followed by ten digits.
			assertTrue(file.getName(), file.getName().matches("minelia\\d{10}\\.png"));
			Bitmap image = BitmapFactory.decodeFile(file.getPath());
			assertEquals(canvas().getWidth(), image.getWidth());
			// 104 is the stroke's start plus the 4 px border, as in pixel().
			assertYellow(image.getPixel(104, 104));
		}
	}

	@Test
	public void photosGoBehindTheDrawing() throws Exception {
		// The device reports a camera for the camera import used below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		launchToDrawing();
		holdForMenu();
		click(R.id.menuImportGalleryPhotoButton);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The gallery request is a chooser wrapping an ACTION_GET_CONTENT intent.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File photo = photo(300, 200, Color.BLUE);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle(1000);
		assertTrue(screen() instanceof DrawingCanvasViewGroup);
		// A 300 × 200 landscape photo is kept in portrait form, taller than it is wide.
		assertTrue(canvas().getBackgroundPhoto().getHeight() > canvas().getBackgroundPhoto().getWidth());
		assertEquals(Color.BLUE, pixel(150, 200));

		holdForMenu();
		click(R.id.menuImportCameraPhotoButton);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to the EXTRA_OUTPUT path and returns no data, so the photo is placed
		// there before the result arrives.
		photo(100, 200, Color.RED).renameTo(new File(output.getPath()));
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		idle(1000);
		assertEquals(Color.RED, pixel(150, 200));

		holdForMenu();
		click(R.id.menuClearBackgroundPhotoButton);
		assertEquals("Are you sure you want to clear your background image?", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen() instanceof DrawingCanvasViewGroup);
		assertNull(canvas().getBackgroundPhoto());
		// With the photo gone, the default black background shows again.
		assertEquals(Color.BLACK, pixel(150, 200));

		holdForMenu();
		click(R.id.menuImportCameraPhotoButton);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		idle(1000);
		// A cancelled capture leaves the background empty.
		assertNull(canvas().getBackgroundPhoto());
	}

	private File photo(int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = File.createTempFile("photo", ".png", activity.getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void appListLoadsTheSitesList() throws Exception {
		launchToDrawing();
		holdForMenu();
		click(R.id.menuAppListButton);
		assertTrue(screen() instanceof AppListView);
		WebView webView = (WebView) activity.findViewById(R.id.appListWebView);
		// The app parameter is the getSiteName value.
		assertEquals("http://www.apps-site.example/apps/android/?mob=1&app=minelia", shadowOf(webView).getLastLoadedUrl());
		click(R.id.appListBackButton);
		assertTrue(screen() instanceof MenuView);
	}

	@Test
	public void shareShowsThePreviewAndReturnsWhereItCameFrom() throws Exception {
		launchToDrawing();
		stroke(100, 100, 130, 100);
		holdForMenu();
		click(R.id.menuShareButton);
		assertTrue(screen() instanceof ShareView);
		Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.menuDrawingImageView)).getDrawable()).getBitmap();
		// The preview is the whole drawing at canvas width, with the stroke at its border-offset
		// position.
		assertEquals(canvas().getWidth(), preview.getWidth());
		assertYellow(preview.getPixel(104, 104));
		click(R.id.shareBackButton);
		assertTrue(screen() instanceof MenuView);

		// When the share screen is opened from the drawing's options menu, Back returns to the
		// drawing instead of the menu.
		click(R.id.menuBackButton);
		shadowOf(activity).clickMenuItem(R.id.menuDrawingCanvasShare);
		idle(1000);
		assertTrue(screen() instanceof ShareView);
		click(R.id.shareBackButton);
		assertTrue(screen() instanceof DrawingCanvasViewGroup);
	}

	@Test
	public void emailSendsTheRotatedPng() throws Exception {
		launchToDrawing();
		holdForMenu();
		click(R.id.menuShareButton);
		// Rotating right turns the image a quarter, so the sent PNG's width and height are the
		// canvas's height and width.
		click(R.id.shareRotateRightButton);
		click(R.id.shareEmailButton);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The subject is the getDefaultEmailSubject value.
		assertEquals("My drawing", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Bitmap sent = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(canvas().getHeight(), sent.getWidth());
		assertEquals(canvas().getWidth(), sent.getHeight());
	}

	@Test
	public void optionsMenuOnlyOnTheDrawing() throws Exception {
		launchToDrawing();
		// what the window does on the menu key
		Menu menu = new PopupMenu(activity, canvas()).getMenu();
		// The activity fills the supplied menu with four items in this order.
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals(4, menu.size());
		String[] titles = { "Clear", "Menu", "Share", "Save" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
		}
		assertTrue(activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu));
		shadowOf(activity).clickMenuItem(R.id.menuDrawingCanvasMenu);
		idle(1000);
		assertTrue(screen() instanceof MenuView);
		// The options menu is offered only on the drawing screen; on the menu screen, preparing it
		// returns false.
		assertFalse(activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu));
		click(R.id.menuBackButton);
		shadowOf(activity).clickMenuItem(R.id.menuDrawingCanvasClear);
		assertEquals("Are you sure you want to clear your drawing? This action cannot be undone.", dialogMessage());
	}

	@Test
	public void backKeyClosesEachScreenToTheOneBefore() throws Exception {
		launchToDrawing();
		holdForMenu();
		click(R.id.menuAppListButton);
		// From the app list, Back returns to the menu.
		pressKey(KeyEvent.KEYCODE_BACK);
		assertTrue(screen() instanceof MenuView);
		click(R.id.menuShareButton);
		click(R.id.shareTwitterButton);
		// After OK, the Twitter upload asks for credentials.
		click(R.id.uploadOkButton);
		assertTrue(screen() instanceof UserCredentialsView);
		pressKey(KeyEvent.KEYCODE_BACK);
		assertTrue(screen() instanceof UploadView);
		pressKey(KeyEvent.KEYCODE_BACK);
		assertTrue(screen() instanceof ShareView);
		pressKey(KeyEvent.KEYCODE_BACK);
		assertTrue(screen() instanceof MenuView);
		pressKey(KeyEvent.KEYCODE_BACK);
		assertTrue(screen() instanceof DrawingCanvasViewGroup);
		pressKey(KeyEvent.KEYCODE_BACK);
		// Back from the drawing returns to the splash screen rather than closing the app.
		assertTrue(screen() instanceof SplashScreenView);
	}

	@Test
	public void shakeLeavesTheSplashPromptsOnTheDrawingClearsInFullscreenAndClosesOtherScreens() throws Exception {
		launch();
		// A shake while the activity is stopped has no effect; after resuming, the splash is still
		// shown.
		controller.pause().stop();
		shake();
		controller.restart().resume();
		assertTrue(screen() instanceof SplashScreenView);
		shake();
		// On the splash screen a shake moves to the drawing.
		assertTrue(screen() instanceof DrawingCanvasViewGroup);
		stroke(100, 100, 130, 100);
		shake();
		assertEquals("Would you like to undo the last operation or clear your drawing?", dialogMessage());
		// With a single stroke on the canvas, either choice leaves nothing to undo.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(canvas().canUndo());

		click(R.id.toolbarFullscreenButton);
		answer(DialogInterface.BUTTON_POSITIVE);
		stroke(100, 100, 130, 100);
		assertYellow(pixel(100, 100));
		int dialogs = ShadowDialog.getShownDialogs().size();
		// In full screen a shake clears at once with no new dialog, so the pixel shows the
		// background.
		shake();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertFalse(canvas().canUndo());
		assertEquals(canvas().getBackgroundColor(), pixel(100, 100));

		holdForMenu();
		shake();
		// On the menu a shake closes it back to the drawing.
		assertTrue(screen() instanceof DrawingCanvasViewGroup);
	}

	@Test
	public void drawingAndSettingsOutliveARestart() throws Exception {
		launchToDrawing();
		stroke(100, 100, 130, 100);
		click(R.id.toolbarBackgroundColorButton);
		click(R.id.toolbarBrushImageButton);
		click(R.id.toolbarBrushImageSizeButton);
		Bitmap photo = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		canvas().setBackgroundPhoto(photo);
		// Destroying and relaunching is like the app being killed; everything set above must come
		// back.
		controller.pause().stop().destroy();

		launchToDrawing();
		assertEquals(Color.WHITE, canvas().getBackgroundColor());
		assertSame(activity.getBrushImages()[1], canvas().getBrushImage());
		assertEquals(50, canvas().getBrushWidth());
		assertEquals(Color.BLUE, canvas().getBackgroundPhoto().getPixel(5, 10));
		assertYellow(pixel(100, 100));
		click(R.id.toolbarPlaybackButton);
		assertTrue(canvas().isPlaybackRunning());
		// Playback replays the stored stroke; once it ends, the stamp is back in place.
		await(() -> !canvas().isPlaybackRunning());
		assertYellow(pixel(100, 100));
	}

	@Test
	public void freeBuildShowsAdsAndReportsTheSession() throws Exception {
		launchToDrawing();
		// Flurry logs its session start under the FlurryAgent tag.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.startsWith("session started"));
		View admob = ((DrawingCanvasViewGroup) screen()).getChildAt(2);
		assertTrue(admob.isShown());
		assertEquals(1, fullscreenAds());
		holdForMenu();
		// Opening the menu hides the banner, and returning shows it again.
		assertEquals(View.GONE, admob.getVisibility());
		click(R.id.menuBackButton);
		assertTrue(admob.isShown());
		// the last fullscreen ad is less than 3.5 minutes old
		assertEquals(1, fullscreenAds());
		controller.pause().stop().destroy();
		List<ShadowLog.LogItem> flurry = ShadowLog.getLogsForTag("FlurryAgent");
		assertEquals("session ended", flurry.get(flurry.size() - 1).msg);

		// With no AdMob fill, the banner is hidden and a Mobclix banner at child 3 shows; the
		// finally block restores fill for later tests.
		AdView.fill = false;
		try {
			launchToDrawing();
		} finally {
			AdView.fill = true;
		}
		DrawingCanvasViewGroup drawing = (DrawingCanvasViewGroup) screen();
		assertEquals(View.GONE, drawing.getChildAt(2).getVisibility());
		TextView mobclix = (TextView) drawing.getChildAt(3);
		assertTrue(mobclix.isShown());
		assertEquals("Mobclix banner", mobclix.getText().toString());
	}

	private static int fullscreenAds() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Counts every shown alert whose message is the RevMob ad text, across the whole test.
			if (dialog instanceof AlertDialog && "RevMob fullscreen ad".equals(shadowOf((AlertDialog) dialog).getMessage().toString())) count++;
		}
		return count;
	}
}
