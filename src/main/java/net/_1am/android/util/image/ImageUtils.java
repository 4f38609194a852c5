/*
 * Bitmap helpers for rotating, exporting and sizing images. The three sizing methods share one
 * rule: a zero width bound means fit to height alone, otherwise fit to width first. resizeImage
 * creates the scaled bitmap, while the other two only return the target size as a PointF.
 */
package net._1am.android.util.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ImageUtils {

	public static Bitmap rotateImage(Bitmap image, float rotation) {
		// Rotate original photo if necessary
		if ((rotation % 360) != 0) {
			// Rotation happens only when the angle is not a whole multiple of 360, so 450 rotates
			// by 90; otherwise the input bitmap is returned unchanged.
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation, image.getWidth() / 2f, image.getHeight() / 2f);

			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
		}

		return image;
	}

	public static byte[] getImageBytes(Bitmap image) {
		// Raw pixel bytes in the bitmap's own format, sized as height times the bytes per row.
		int size = image.getHeight() * image.getRowBytes();
		ByteBuffer buffer = ByteBuffer.allocateDirect(size);
		image.copyPixelsToBuffer(buffer);
		// Copying advances the position; read from the start
		buffer.rewind();
		byte[] array = new byte[buffer.remaining()];
		buffer.get(array);

		return array;
	}

	public static byte[] getImageBytesPng(Bitmap image) {
		byte[] bytes = new byte[0];

		// A null bitmap yields an empty array instead of an exception.
		if (image == null) {
			return bytes;
		}

		ByteArrayOutputStream baos = null;

		try {
			baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 90, baos);
			bytes = baos.toByteArray();
		} finally {
			try {
				baos.close();
			} catch (Exception e) {

			}
		}

		return bytes;
	}

	public static Bitmap resizeImage(Bitmap image, int newWidth, int newHeight) {
		// Calculate final size based on height/width max
		float finalHeight, finalWidth;
		if (newWidth == 0) {
			// Height Override
			finalHeight = newHeight;
			finalWidth = newHeight * ((float) image.getWidth() / (float) image.getHeight());
		} else {
			// Width Override
			finalWidth = newWidth;
			finalHeight = newWidth * ((float) image.getHeight() / (float) image.getWidth());
		}

		// When both bounds are set, the height cap wins: a 400x200 image with bounds 100 by 40
		// first becomes 100x50, then 80x40.
		if ((finalHeight > newHeight) && (newHeight != 0)) {
			// Height Override
			finalHeight = newHeight;
			finalWidth = newHeight * ((float) image.getWidth() / (float) image.getHeight());
		}

		// Dimensions are truncated to whole pixels, not rounded.
		return Bitmap.createScaledBitmap(image, (int) finalWidth, (int) finalHeight, false);
	}

	public static PointF getScaledImage(Bitmap bitmap, Point maxSize) {
		// Calculate final size based on height/width max
		float finalHeight, finalWidth;
		if (maxSize.x == 0) {
			// Height Override
			finalHeight = maxSize.y;
			finalWidth = maxSize.y * ((float) bitmap.getWidth() / (float) bitmap.getHeight());
		} else {
			// Width Override
			finalWidth = maxSize.x;
			finalHeight = maxSize.x * ((float) bitmap.getHeight() / (float) bitmap.getWidth());
		}

		if ((finalHeight > maxSize.y) && (maxSize.y != 0)) {
			// Height Override
			finalHeight = maxSize.y;
			finalWidth = (maxSize.y * (float) bitmap.getWidth()) / (float) bitmap.getHeight();
		}

		return new PointF(finalWidth, finalHeight);
	}

	public static PointF getScaledAndCroppedImageSize(Bitmap bitmap, Point maxSize) {
		// Calculate final size based on height/width max
		float finalHeight, finalWidth;
		if (maxSize.x == 0) {
			// Height Override
			finalHeight = maxSize.y;
			finalWidth = maxSize.y * ((float) bitmap.getWidth() / (float) bitmap.getHeight());
		} else {
			// Width Override
			finalWidth = maxSize.x;
			finalHeight = maxSize.x * ((float) bitmap.getHeight() / (float) bitmap.getWidth());

			// Scale to make sure that one dimension is least 'max size'
			if (finalHeight < maxSize.y) {
				// Grows the size until the height reaches the bound, so the result covers the box.
				// For example, 400x200 with bounds 100 by 80 goes from 100x50 to 160x80, leaving
				// the extra width to be cropped.
				double change = maxSize.y / finalHeight;
				finalHeight *= change;
				finalWidth *= change;
			}
		}

		return new PointF(finalWidth, finalHeight);
	}

}
