package com.minelia.android.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelia.android.view.SplashScreenView;

import net._1am.android.drawing.app.view.DrawingCanvasViewGroup;
import net._1am.android.drawing.app.view.MenuView;

import org.junit.Test;

public class JobsTest extends AppTestBase {

	@Test
	public void startShowsTheSplashScreen() throws Exception {
		launch();
		assertTrue(screen() instanceof SplashScreenView);
		ImageView logo = (ImageView) ((android.view.ViewGroup) ((android.view.ViewGroup) screen()).getChildAt(0)).getChildAt(0);
		assertNotNull(logo.getDrawable());
		int[] steps = { R.id.splashStep1TextView, R.id.splashStep2TextView, R.id.splashStep3TextView, R.id.splashStep4TextView };
		for (int i = 0; i < steps.length; i++) {
			TextView step = (TextView) activity.findViewById(steps[i]);
			assertTrue(step.isShown());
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
}
