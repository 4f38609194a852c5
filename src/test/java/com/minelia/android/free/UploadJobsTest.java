/*
 * Robolectric tests that go from a drawing through the share menu to each upload screen, then
 * check what the in-process site and TwitPic servers received. Before each test, servers starts
 * both servers and sets the system properties that the upload code reads for their addresses.
 * stopServers clears those properties, so a test that overwrites one does not affect the next
 * test. openUpload is the common start. awaitToast and awaitDialog wait for the upload, which
 * reports back asynchronously, before anything is asserted.
 */
package com.minelia.android.free;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import net._1am.android.drawing.app.view.ShareView;
import net._1am.android.drawing.app.view.UploadView;
import net._1am.android.drawing.app.view.UserCredentialsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stub.server.SiteApiServer;
import stub.server.TwitPicServer;

public class UploadJobsTest extends AppTestBase {

	protected SiteApiServer site;
	protected TwitPicServer twitPic;

	@Before
	public void servers() throws Exception {
		site = new SiteApiServer();
		// This is the only account the TwitPic server accepts; any other username and password
		// pair gets its fail answer.
		twitPic = new TwitPicServer(Collections.singletonMap("artist", "secret"));
		// Each server binds port 0 and so gets a new port, which is why the properties are set
		// again before every test.
		System.setProperty(MainActivity.SITE_BASE_URL_PROPERTY, site.baseUrl());
		System.setProperty("twitpic.url", twitPic.uploadUrl());
	}

	@After
	public void stopServers() {
		site.stop();
		twitPic.stop();
		// Clearing both matters because twitPicAnswersAreRead and siteUploadRefusals redirect
		// these properties in the middle of the test.
		System.clearProperty(MainActivity.SITE_BASE_URL_PROPERTY);
		System.clearProperty("twitpic.url");
	}

	/** From the drawing to the upload screen of the given share button. */
	protected void openUpload(int shareButton) throws Exception {
		launchToDrawing();
		stroke(100, 100, 130, 100);
		holdForMenu();
		click(R.id.menuShareButton);
		click(shareButton);
		assertTrue(screen() instanceof UploadView);
	}

	protected void awaitToast(String text) throws InterruptedException {
		// The wait needs both the toast text and the return to the share screen, because the
		// upload ends off the click's call path.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()) && screen() instanceof ShareView);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		assertTrue(screen() instanceof ShareView);
	}

	/** Fills in the credentials screen and confirms it. */
	protected void signIn(String username, String password) {
		((EditText) activity.findViewById(R.id.userCredentialsUsernameEditText)).setText(username);
		((EditText) activity.findViewById(R.id.userCredentialsPasswordEditText)).setText(password);
		click(R.id.userCredentialsOkButton);
	}

	@Test
	public void siteUploadPostsTheDrawingWithItsCaption() throws Exception {
		openUpload(R.id.shareSiteButton);
		((EditText) activity.findViewById(R.id.uploadCaptionEditText)).setText("Stars at night");
		click(R.id.uploadOkButton);
		awaitToast("Your drawing was uploaded to Minelia.");
		assertEquals(1, site.uploads().size());
		SiteApiServer.Upload upload = site.uploads().get(0);
		assertEquals("Stars at night", upload.caption);
		// The site keeps an upload only when its client key matches this id, so a kept upload also
		// shows that the key was derived from DeviceId.txt.
		assertEquals(activity.loadContents("DeviceId.txt"), upload.clientId);
		// Decoding the stored PNG and comparing its width shows that the full canvas was sent, not
		// a thumbnail.
		assertEquals(canvas().getWidth(), BitmapFactory.decodeByteArray(upload.image, 0, upload.image.length).getWidth());
	}

	@Test
	public void twitPicUploadPostsWithTheCredentials() throws Exception {
		openUpload(R.id.shareTwitterButton);
		click(R.id.uploadOkButton);
		// TwitPic asks for credentials only after OK on the upload screen.
		assertTrue(screen() instanceof UserCredentialsView);
		signIn("artist", "secret");
		awaitToast("Your drawing was posted to Twitter.");
		assertEquals(1, twitPic.posts().size());
		TwitPicServer.Post post = twitPic.posts().get(0);
		assertEquals("artist", post.username);
		// No caption was typed, so this is the message sent when the caption is left as it is.
		assertEquals("My drawing", post.message);
		assertNotNull(BitmapFactory.decodeByteArray(post.media, 0, post.media.length));
	}

	@Test
	public void facebookUploadAuthorizesThenPosts() throws Exception {
		openUpload(R.id.shareFacebookButton);
		click(R.id.uploadOkButton);
		// The Facebook stub grants a token at once, so only the success toast is checked here; no
		// server records the post.
		awaitToast("Your drawing was posted to Facebook.");
	}

	@Test
	public void twitPicAnswersAreRead() throws Exception {
		openUpload(R.id.shareTwitterButton);
		click(R.id.uploadOkButton);
		signIn("artist", "wrong");
		// A wrong password gets the server's fail answer, which the app shows as this dialog.
		awaitDialog("Invalid username or password.");

		// This sends the post to /api, which no context of the site server serves, so the answer
		// is a 404 instead of TwitPic XML.
		System.setProperty("twitpic.url", site.baseUrl());
		click(R.id.uploadOkButton);
		// This confirms the credentials screen again without calling signIn.
		click(R.id.userCredentialsOkButton);
		awaitDialog("Your drawing could not be posted to Twitter. Please try again.");
		assertTrue(twitPic.posts().isEmpty());
	}

	@Test
	public void siteUploadRefusals() throws Exception {
		openUpload(R.id.shareSiteButton);
		// The request path becomes /api/missing/r/drawings, outside the site's /api/r/drawings
		// context, so the server answers 404.
		System.setProperty(MainActivity.SITE_BASE_URL_PROPERTY, site.baseUrl() + "/missing");
		click(R.id.uploadOkButton);
		awaitDialog("Your drawing could not be uploaded. Please try again.");
		assertTrue(site.uploads().isEmpty());

		click(R.id.uploadBackButton);
		// With a background photo set, the site share is refused before any upload screen opens,
		// so the screen stays ShareView.
		canvas().setBackgroundPhoto(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
		click(R.id.shareSiteButton);
		assertTrue(screen() instanceof ShareView);
		// startsWith allows further text after this sentence in the dialog.
		assertTrue(dialogMessage().startsWith("Sorry. At this time you cannot upload drawings with background photos to Minelia."));
	}

	private void awaitDialog(String message) throws InterruptedException {
		// Both conditions are needed: the dialog must exist and show this exact message.
		await(() -> dialog() != null && message.equals(dialogMessage()));
		assertEquals(message, dialogMessage());
	}
}
