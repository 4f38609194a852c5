/*
 * Carries a Drawing and uses its attached ImageRequest's encoded image bytes as the key seed, so
 * imageRequest must be set before getClientKey is called.
 */
package net._1am.android.drawing.core.model.request;

import net._1am.android.drawing.core.model.Drawing;

public class DrawingRequest extends AbstractRequest<Drawing> {

	private ImageRequest imageRequest;

	public ImageRequest getImageRequest() {
		return imageRequest;
	}

	public void setImageRequest(ImageRequest imageRequest) {
		this.imageRequest = imageRequest;
	}

	@Override
	protected String getClientKeySeed() {
		return imageRequest.getImageBytesEncoded();
	}
	
}
