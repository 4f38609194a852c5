/*
 * Adds one file to the media library. The constructor connects to the media scanner, the connected
 * callback asks for a scan of the file's absolute path, and the completion callback disconnects.
 */
package net._1am.android.util.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

import java.io.File;

/**
 * Asks the media scanner to scan one file, then disconnects.
 */
public class SingleMediaScanner implements MediaScannerConnectionClient {

	private MediaScannerConnection connection;
	private File file;

	public SingleMediaScanner(Context context, File file) {
		this.file = file;
		connection = new MediaScannerConnection(context, this);
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer it from the file extension.
		connection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Each instance scans once; after this the connection is closed and never reopened.
		connection.disconnect();
	}

}
