/*
 * A manual start-up run. It starts the site API and TwitPic servers, points the app at them
 * through system properties and launches the app. It then prints the current screen's class and
 * draws the whole window into a PNG file.
 */
package com.minelia.android.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;

import stub.server.SiteApiServer;
import stub.server.TwitPicServer;

/**
 * The start: the app launched from its manifest on the Robolectric phone, with the stand-in
 * servers on 127.0.0.1. Prints the screen that shows and saves the window to target/start.png.
 * Not part of the test command: run it with -Dtest=Launch.
 */
public class Launch extends AppTestBase {

	@Test
	public void start() throws Exception {
		SiteApiServer site = new SiteApiServer();
		TwitPicServer twitPic = new TwitPicServer(Collections.singletonMap("demo", "demo"));
		// Set before launch so the app's first requests go to the local servers; getSiteBaseUrl
		// reads the property on each call.
		System.setProperty(MainActivity.SITE_BASE_URL_PROPERTY, site.baseUrl());
		System.setProperty("twitpic.url", twitPic.uploadUrl());
		try {
			launch();
			System.out.println("Screen shown: " + screen().getClass().getName());
			View window = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			// Drawing the decor view puts the whole window in the PNG, not only the current
			// screen.
			window.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Window saved to " + png.getAbsolutePath());
		} finally {
			// Both servers stop even when the launch or the file write throws.
			site.stop();
			twitPic.stop();
		}
	}
}
