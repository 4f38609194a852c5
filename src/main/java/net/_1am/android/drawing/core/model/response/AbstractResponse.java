/*
 * A generic reply holder: a success flag, which stays false until set, and the returned object,
 * typed by each subclass.
 */
package net._1am.android.drawing.core.model.response;

/**
 * What the site answers: whether the request succeeded, and the object it returns.
 */
public abstract class AbstractResponse<T> {

	private boolean success;
	private T object;

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public T getObject() {
		return object;
	}
	public void setObject(T object) {
		this.object = object;
	}

}
