/*
 * The base class the test suites extend. Before each test it turns on real drawing and view
 * animation, marks external storage mounted and adds an accelerometer. launch() then starts the
 * manifest's launcher activity and keeps its controller and its MainActivity. The helpers act on
 * that activity: they find screens through the ViewFlipper under the content view, post touches,
 * keys and sensor samples, and advance the main looper's clock by fixed amounts so animations and
 * timers finish. Tests must call launch() or launchToDrawing() before any other helper, because
 * every helper reads activity or controller.
 */
package com.minelia.android.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import net._1am.android.drawing.app.op.DrawingOperationGroup;
import net._1am.android.drawing.app.view.DrawingCanvasView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone: a device with an accelerometer and mounted storage that draws real frames, and the
 * app launched from its manifest's launcher entry, driven through its views, keys and sensors.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppTestBase.AnimatedViewAnimator.class)
public abstract class AppTestBase {

	/**
	 * Robolectric's own ViewAnimator shadow flips screens without their animations; this one
	 * leaves ViewAnimator as the phone runs it, so the screens' slide animations end as they do there.
	 */
	@Implements(ViewAnimator.class)
	public static class AnimatedViewAnimator extends ShadowViewGroup {
	}

	/**
	 * Set by launch(); tests use it to pause, stop, restart or destroy the activity.
	 */
	protected ActivityController<? extends Activity> controller;
	protected MainActivity activity;

	@Before
	public void phone() {
		// Real draw traversals make views paint into bitmaps, so pixel() and saved images show the
		// actual strokes.
		ShadowView.setUseRealDrawTraversals(true);
		ShadowView.setUseRealViewAnimations(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor in accelerate() finds this sensor; without it there would be no sensor
		// to send samples for.
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	protected MainActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the manifest, so whichever activity the build declares as launcher
		// is started; it must be a MainActivity subclass for the cast below.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		controller = Robolectric.buildActivity(launcher, intent).setup();
		activity = (MainActivity) controller.get();
		// Lets the startup work posted on the main looper run before the test inspects screens.
		idle(100);
		return activity;
	}

	/** Launches and taps the splash screen away. */
	protected MainActivity launchToDrawing() throws Exception {
		launch();
		// A touch on the splash screen leaves it; the event goes straight to the current screen
		// view.
		screen().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 50, 50, 0));
		idle(100);
		return activity;
	}

	protected ViewFlipper flipper() {
		// The first child of the content view is the flipper that holds every screen; screen()
		// returns its current child.
		return (ViewFlipper) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected View screen() {
		return flipper().getCurrentView();
	}

	protected DrawingCanvasView canvas() {
		return activity.getDrawingCanvasView();
	}

	protected void idle(long millis) {
		// Advances the paused main looper's clock and runs whatever falls due, instead of waiting
		// in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Clicks the view and lets a screen change finish. */
	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle(500);
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 15 s without failing; the caller's next assertion then reports the
		// timeout.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// The real sleep gives other threads time to work, and idle(20) runs the callbacks
			// they post to the main looper.
			Thread.sleep(20);
			idle(20);
		}
	}

	/** A touch on the canvas, in its own coordinates; two points make a two-finger touch. */
	protected void touch(int action, float... xy) {
		int[] origin = new int[2];
		canvas().getLocationInWindow(origin);
		// Values come in x, y pairs; a trailing odd value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Coordinates are shifted by the canvas's place in the window because the event goes
			// to the activity, which routes it by window position.
			coords[i].x = origin[0] + xy[2 * i];
			coords[i].y = origin[1] + xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** A stroke: down at the first point, a move to each next one, up; with frames between. */
	protected void stroke(float... xy) {
		// Needs at least one point. For example, stroke(100, 100, 130, 100) gives a down at (100,
		// 100), one move to (130, 100) and an up there.
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		idle(5);
		for (int i = 2; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
			idle(20);
		}
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		idle(100);
	}

	/** One accelerometer sample with the given force along x, in m/s². */
	protected void accelerate(float x) {
		SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Gravity stays on z, so accelerate(0) is a phone lying at rest and only the x value
		// varies.
		SensorEvent event = SensorEventBuilder.newBuilder(sensor, new float[] { x, 0, SensorManager.STANDARD_GRAVITY }).build();
		shadowOf(sensorManager).sendSensorEventToListeners(event);
	}

	/** A shake, then the phone at rest long enough for the next shake to count. */
	protected void shake() {
		// 30 m/s² counts as a shake while 19 does not (see RulesTest); the rest sample and the
		// pauses let the required quiet gap pass.
		accelerate(30);
		idle(600);
		accelerate(0);
		idle(500);
	}

	protected void pressKey(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle(500);
	}

	protected AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Presses a button of the latest dialog: BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. */
	protected void answer(int which) {
		dialog().getButton(which).performClick();
		idle(500);
	}

	/** The recorded strokes, as the app saves them when it stops. */
	protected List<DrawingOperationGroup> savedStrokes() {
		// Leaves the activity stopped, so call this last in a test.
		controller.pause().stop();
		return DrawingOperationGroup.deserializeAll(activity.loadContents("DrawingOperations.txt"));
	}

	protected int pixel(float x, float y) {
		// the drawing sits inside the canvas's 4 px border
		return canvas().getDrawingImageInPortraitOrientation().getPixel((int) x + 4, (int) y + 4);
	}

	/** Holds a finger still on the canvas until the menu opens. */
	protected void holdForMenu() {
		touch(MotionEvent.ACTION_DOWN, 150, 150);
		// 1.5 s without movement is long enough for the menu to open; the extra idle lets the
		// screen change finish.
		idle(1500);
		touch(MotionEvent.ACTION_UP, 150, 150);
		idle(500);
	}
}
