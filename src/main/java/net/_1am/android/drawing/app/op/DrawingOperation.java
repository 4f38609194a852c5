/*
 * Holds a wait time and a point count and converts them to and from the text form "wait,count";
 * for example 250 and 12 become "250,12".
 */
package net._1am.android.drawing.app.op;

import android.util.Log;

public class DrawingOperation {
	
	private static final String LOG_TAG = DrawingOperation.class.getName();
	private static final String DELIMITER = ",";
	
	private int waitMillis;
	private int numPoints;
	
	public DrawingOperation() {
		super();
	}

	public DrawingOperation(int waitMillis, int numPoints) {
		super();
		this.waitMillis = waitMillis;
		this.numPoints = numPoints;
	}
	
	public int getWaitMillis() {
		return waitMillis;
	}
	
	public int getNumPoints() {
		return numPoints;
	}

	public String serialize() {
		return String.format("%d%s%d", waitMillis, DELIMITER, numPoints);
	}
	
	/**
	 * The fields change only when the text has at least two comma-separated parts, and any extra
	 * parts are ignored. A bad number is logged, and if only the second part fails, waitMillis has
	 * already been updated.
	 */
	public void deserialize(String str) {
		String[] strParts = str.split("\\" + DELIMITER);
		if (strParts == null || strParts.length < 2) {
			Log.d(LOG_TAG, "Invalid string sent to deserialize operation.");
			return;
		}
		try {
			waitMillis = Integer.parseInt(strParts[0]);
			numPoints = Integer.parseInt(strParts[1]);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error deserializing operation.", e);
		}
	}
}
