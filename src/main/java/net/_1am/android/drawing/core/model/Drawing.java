/*
 * Holds a drawing's caption, a plain string read and written without checks.
 */
package net._1am.android.drawing.core.model;

/**
 * A drawing as the site keeps it.
 */
public class Drawing {

	private String caption;

	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}

}
