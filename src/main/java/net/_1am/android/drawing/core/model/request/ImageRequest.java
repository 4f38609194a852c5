/*
 * Carries one image for a request as a type string and raw bytes, and gives the bytes as
 * single-line Base64 for sending.
 */
package net._1am.android.drawing.core.model.request;

import android.util.Base64;

/**
 * The image sent with a request: its type (e.g. "png") and its bytes.
 */
public class ImageRequest {

	private String imageType;
	private byte[] imageBytes;

	public String getImageType() {
		return imageType;
	}
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
	public byte[] getImageBytes() {
		return imageBytes;
	}
	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}

	/**
	 * The bytes in Base64 on one line; also the seed of the request's client key.
	 */
	public String getImageBytesEncoded() {
		// NO_WRAP leaves out line breaks; the nine bytes 1 to 9 encode to 12 characters, as
		// RulesTest expects.
		return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
	}

}
