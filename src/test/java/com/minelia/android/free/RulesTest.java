/*
 * Checks the rules underneath the screens. These cover the stroke text format and how its parser
 * copes with short or malformed input, and the point and image arithmetic helpers. They also cover
 * the client key built from a request's image, the private-file save and load helpers, and which
 * toolbar and menu parts the free build hides. The rest cover playback timing and blocking, the
 * full-screen warning, the shake threshold and gap, and the error dialog when saving fails. Some
 * tests call the helpers directly; the rest launch the app through AppTestBase.
 */
package com.minelia.android.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import net._1am.android.drawing.app.DrawingAppActivity;
import net._1am.android.drawing.app.op.DrawingOperation;
import net._1am.android.drawing.app.op.DrawingOperationGroup;
import net._1am.android.drawing.app.view.BrushSelectionView;
import net._1am.android.drawing.core.model.request.DrawingRequest;
import net._1am.android.drawing.core.model.request.ImageRequest;
import net._1am.android.util.geometry.PointUtils;
import net._1am.android.util.image.ImageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

public class RulesTest extends AppTestBase {

	@Test
	public void strokeTextRoundTripsAndSurvivesMalformedInput() {
		// An image group: wait 500 ms, one operation with wait 250 and count 2, two points, image
		// index 2, width 25.
		DrawingOperationGroup image = new DrawingOperationGroup(500,
				new DrawingOperation[] { new DrawingOperation(250, 2) },
				new PointF[] { new PointF(1.5f, 2), new PointF(3, 4) }, 2, 25, true);
		DrawingOperationGroup path = new DrawingOperationGroup(0, new DrawingOperation[] { new DrawingOperation(0, 1) },
				new PointF[] { new PointF(7, 8) }, 1, 5);
		// Fields are colon-separated: wait, colour index (-1 for an image group), image index,
		// width, image flag as 0 or 1, points as x,y with six decimals joined by ';', then
		// operations as wait,count.
		assertEquals("500:-1:2:25:1:1.500000,2.000000;3.000000,4.000000:250,2", image.serialize());
		List<DrawingOperationGroup> back = DrawingOperationGroup.deserializeAll(DrawingOperationGroup.serializeAll(Arrays.asList(image, path)));
		assertEquals(2, back.size());
		assertEquals(image.serialize(), back.get(0).serialize());
		assertEquals(path.serialize(), back.get(1).serialize());
		// The five-argument form makes a path group with colour index 1 and image index -1.
		assertEquals(1, back.get(1).getBrushColorArrayIndex());
		assertEquals(-1, back.get(1).getBrushImageIndex());
		// Null operations and null points still round-trip.
		DrawingOperationGroup empty = new DrawingOperationGroup(3, null, null, 1, 5);
		assertEquals(empty.serialize(), DrawingOperationGroup.deserializeAll(empty.serialize()).get(0).serialize());

		assertEquals("", DrawingOperationGroup.serializeAll(null));
		assertTrue(DrawingOperationGroup.deserializeAll(null).isEmpty());
		// Too few fields give a group with wait 0 and no operations rather than an error.
		DrawingOperationGroup shortGroup = DrawingOperationGroup.deserializeAll("1:2").get(0);
		assertEquals(0, shortGroup.getWaitMillis());
		assertNull(shortGroup.getOperations());
		// An unreadable point becomes 0, and parsing carries on with the next point.
		DrawingOperationGroup badPoint = DrawingOperationGroup.deserializeAll("9:-1:0:25:0:x;5,6:3,1").get(0);
		assertEquals(0, badPoint.getPoints()[0].x, 0);
		assertEquals(6, badPoint.getPoints()[1].y, 0);
		DrawingOperation operation = new DrawingOperation();
		// One field is not enough, so the wait stays 0; with two fields, a bad count becomes 0 but
		// the good wait is kept.
		operation.deserialize("7");
		assertEquals(0, operation.getWaitMillis());
		operation.deserialize("5,x");
		assertEquals(5, operation.getWaitMillis());
		assertEquals(0, operation.getNumPoints());
	}

	@Test
	public void geometryAndImageArithmetic() {
		assertEquals(Math.PI / 2, PointUtils.getAngleBetweenPoints(new PointF(0, 0), new PointF(0, 1)), 1e-6);
		assertEquals(5, PointUtils.getDistanceBetweenPoints(new PointF(1, 1), new PointF(4, 5)), 1e-6);
		// Moving √2 from (10, 10) with a third argument of 1 lands at (11, 11); with 0, the move
		// of 3 goes entirely along y.
		PointF diagonal = PointUtils.getPointDistanceFrom(new PointF(10, 10), (float) Math.sqrt(2), 1);
		assertEquals(11, diagonal.x, 1e-5);
		assertEquals(11, diagonal.y, 1e-5);
		PointF vertical = PointUtils.getPointDistanceFrom(new PointF(10, 10), 3, 0);
		assertEquals(10, vertical.x, 0);
		assertEquals(13, vertical.y, 0);

		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		// To cover 100 × 100, a 400 × 200 image scales by 0.5 to 200 × 100, and the excess is left
		// for cropping.
		PointF cropped = ImageUtils.getScaledAndCroppedImageSize(wide, new Point(100, 100));
		assertEquals(200, cropped.x, 0);
		assertEquals(100, cropped.y, 0);
		// Fitting into 100 × 40 keeps the 2:1 ratio, so the height limits it: 80 × 40.
		Bitmap resized = ImageUtils.resizeImage(wide, 100, 40);
		assertEquals(80, resized.getWidth());
		assertEquals(40, resized.getHeight());
		Bitmap turned = ImageUtils.rotateImage(wide, 90);
		assertEquals(200, turned.getWidth());
		assertEquals(400, turned.getHeight());
		// A full turn returns the same object unchanged.
		assertSame(wide, ImageUtils.rotateImage(wide, -360));
		// A null image gives an empty array, not an exception.
		assertEquals(0, ImageUtils.getImageBytesPng(null).length);
	}

	@Test
	public void clientKeyMixesTheClientIdWithTheImage() {
		ImageRequest image = new ImageRequest();
		image.setImageBytes(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
		DrawingRequest request = new DrawingRequest();
		request.setClientId("0123456789abcdefghijklmnopqrstuvwxyz");
		request.setImageRequest(image);
		String seed = image.getImageBytesEncoded();
		// The nine bytes encode to a 12-character seed, so its middle index is 6.
		assertEquals("AQIDBAUGBwgJ", seed);

		String key = request.getClientKey();
		String other = request.getClientKey();
		assertEquals(32, key.length());
		for (int i = 0; i < 29; i++) {
			assertTrue(key.charAt(i) >= 'A' && key.charAt(i) <= 'Z');
			// Positions 6, 9 and 19 may differ between calls; every other position depends only on
			// the id and the seed.
			if (i != 6 && i != 9 && i != 19) assertEquals("position " + i, key.charAt(i), other.charAt(i));
		}
		// position 0 is even, so the seed's middle character is taken away from the id's first
		assertEquals((char) (Math.abs('0' - seed.charAt(seed.length() / 2)) % 26 + 65), key.charAt(0));
		// position 1 is odd, so the next seed character is added
		assertEquals((char) (Math.abs('1' + seed.charAt(seed.length() / 2 + 1)) % 26 + 65), key.charAt(1));
		assertTrue(key.charAt(29) >= 'A' && key.charAt(29) <= 'Z');
		// The last two characters are raw values below 26, not letters.
		assertTrue(key.charAt(30) < 26 && key.charAt(31) < 26);
	}

	@Test
	public void fileHelpersRoundTripAndFallBack() throws Exception {
		DrawingAppActivity app = launch();
		app.saveColor(Color.BLACK, "color.txt");
		assertEquals(Color.BLACK, app.loadColor("color.txt"));
		// A missing file, or one holding only blanks, loads as TRANSPARENT.
		assertEquals(Color.TRANSPARENT, app.loadColor("missing.txt"));
		app.saveContents(" ", "blank.txt");
		assertEquals(Color.TRANSPARENT, app.loadColor("blank.txt"));
		app.saveContents("1:2", "contents.txt");
		assertEquals("1:2", app.loadContents("contents.txt"));
		assertNull(app.loadContents("missing.txt"));

		String deviceId = app.loadContents("DeviceId.txt");
		// A UUID-format id is stored on first launch, and the relaunch reads the same one back.
		assertTrue(deviceId.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		controller.pause().stop().destroy();
		launch();
		assertEquals(deviceId, activity.loadContents("DeviceId.txt"));
	}

	@Test
	public void onlyTheColorButtonAndBackgroundGroupAreOff() throws Exception {
		launchToDrawing();
		// The plain brush colour button is the only toolbar button that is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.toolbarBrushColorButton).getVisibility());
		for (int id : new int[] { R.id.toolbarBrushColorSizeButton, R.id.toolbarBrushImageButton, R.id.toolbarBrushImageSizeButton,
				R.id.toolbarBackgroundColorButton, R.id.toolbarPlaybackButton, R.id.toolbarUndoButton, R.id.toolbarClearButton,
				R.id.toolbarSettingsButton, R.id.toolbarFullscreenButton }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		holdForMenu();
		assertEquals(View.GONE, activity.findViewById(R.id.menuBackgroundColorGroup).getVisibility());
		assertTrue(activity.findViewById(R.id.menuBrushColorGroup).isShown());
		assertTrue(activity.findViewById(R.id.menuBrushImageGroup).isShown());
		// the slots that show the canvas's brush are the selected ones, the slots past the brushes hidden
		assertTrue(((BrushSelectionView) activity.findViewById(R.id.menuBrushColor1)).isSelected());
		assertTrue(((BrushSelectionView) activity.findViewById(R.id.menuBrushImage1)).isSelected());
		assertTrue(((BrushSelectionView) activity.findViewById(R.id.menuBrushImageWidth1)).isSelected());
		assertFalse(((BrushSelectionView) activity.findViewById(R.id.menuBrushImage2)).isSelected());
		// Four colour groups and three images leave colour slot 5 and image slot 4 hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.menuBrushColor5).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.menuBrushImage4).getVisibility());
	}

	@Test
	public void playbackBlocksTheOtherButtonsUntilStoppedAndItsWaitsAreCapped() throws Exception {
		// 40 steps recorded 100 s apart play at most 100 ms apart
		StringBuilder steps = new StringBuilder("0,1");
		for (int i = 0; i < 39; i++) steps.append(";100000,1");
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("DrawingOperations.txt", Context.MODE_PRIVATE)) {
			// Written before launch so the activity loads it at start; the group waits 100 s, and
			// so does each of its 40 steps.
			out.write(("100000:-1:0:25:0:40,40:" + steps).getBytes());
		}
		launchToDrawing();
		long start = System.currentTimeMillis();
		activity.findViewById(R.id.toolbarPlaybackButton).performClick();
		await(() -> !canvas().isPlaybackRunning());
		long played = System.currentTimeMillis() - start;
		// At the capped 100 ms per step, 40 steps take about 4 s, hence the 3 to 10 s window.
		assertTrue(played + " ms", played > 3000 && played < 10000);

		start = System.currentTimeMillis();
		activity.findViewById(R.id.toolbarPlaybackButton).performClick();
		assertTrue(canvas().isPlaybackRunning());
		activity.findViewById(R.id.toolbarBackgroundColorButton).performClick();
		// During playback the background button does nothing, so the background stays black.
		assertEquals(Color.BLACK, canvas().getBackgroundColor());
		activity.findViewById(R.id.toolbarPlaybackButton).performClick();
		await(() -> !canvas().isPlaybackRunning());
		// A second playback press stops it well before the full run.
		assertTrue(System.currentTimeMillis() - start < 1500);
	}

	@Test
	public void fullscreenWarnsFirstAndTheMenuShowsItsState() throws Exception {
		launchToDrawing();
		click(R.id.toolbarFullscreenButton);
		assertEquals(DrawingAppActivity.FULLSCREEN_WARNING, dialogMessage());
		// Declining the warning keeps the toolbar.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isDrawingToolbarVisible());
		click(R.id.toolbarFullscreenButton);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.isDrawingToolbarVisible());

		// opening the menu brings the toolbar back
		holdForMenu();
		TextView state = (TextView) activity.findViewById(R.id.menuFullscreenButtonStateTextView);
		assertEquals("OFF", state.getText().toString());
		click(R.id.menuFullscreenButton);
		assertEquals(DrawingAppActivity.FULLSCREEN_WARNING, dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("ON", state.getText().toString());
		assertFalse(activity.isDrawingToolbarVisible());
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(R.id.menuFullscreenButton);
		assertEquals("OFF", state.getText().toString());
		assertTrue(activity.isDrawingToolbarVisible());
		// Turning full screen off needs no warning, so no dialog is added.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void shakeNeedsTheThresholdAndAQuietGap() throws Exception {
		launch();
		// 19 m/s² is below the shake threshold, so the splash stays.
		accelerate(19);
		idle(600);
		assertFalse(screen() instanceof net._1am.android.drawing.app.view.DrawingCanvasViewGroup);
		shake();
		assertTrue(screen() instanceof net._1am.android.drawing.app.view.DrawingCanvasViewGroup);
		int dialogs = ShadowDialog.getShownDialogs().size();
		accelerate(30);
		// On the drawing, a shake opens a prompt at once.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		idle(300);
		accelerate(0);
		accelerate(30);
		// A second shake 300 ms after the first is ignored, even after a rest sample.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		idle(600);
		accelerate(0);
		accelerate(30);
		// 900 ms after the first shake the gap has passed, and the shake counts again.
		assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void saveErrorShowsADialog() throws Exception {
		launchToDrawing();
		// A plain file named Pictures takes the path where the pictures directory should be, so
		// saving fails.
		new File(Environment.getExternalStorageDirectory(), "Pictures").createNewFile();
		holdForMenu();
		click(R.id.menuSaveButton);
		assertEquals("Error saving drawing.  Please try again.", dialogMessage());
	}
}
