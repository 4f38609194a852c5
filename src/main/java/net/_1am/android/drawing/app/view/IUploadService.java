/*
 * Callback a share target implements to start sending a bitmap with a caption.
 */
package net._1am.android.drawing.app.view;

import android.graphics.Bitmap;

public interface IUploadService {
	
	public void startUpload(Bitmap image, String caption);
	
}
