/*
 * Plane geometry helpers on PointF values: the direction and length between two points, and a
 * point offset from another by a distance along a slope.
 */
package net._1am.android.util.geometry;

import android.graphics.PointF;

public class PointUtils {

	public static float getAngleBetweenPoints(PointF p1, PointF p2) {
		float dx = p2.x - p1.x;
		float dy = p2.y - p1.y;

		// atan2 gives the direction in radians, within -π to π; from (0,0) to (0,1) the result is
		// π/2.
		return (float) Math.atan2(dy, dx);
	}

	// a^2 + b^2 = c^2
	public static float getDistanceBetweenPoints(PointF p1, PointF p2) {
		float a = p2.x - p1.x;
		float b = p2.y - p1.y;

		return (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
	}

	// Get point based on the distance/slope between one point
	public static PointF getPointDistanceFrom(PointF point, float distance, float slope) {
		PointF newPoint;
		if ((slope == 0) || (slope == Math.PI)) {
			// Vertical Line
			newPoint = new PointF(point.x, point.y + distance);
		} else if (Math.abs(slope) == (Math.PI / 2)) {
			// Horizontal Line
			newPoint = new PointF(point.x + distance, point.y);
		} else {
			// Both offsets are divided by sqrt(1 + slope²); slope 0.75 and distance 5 give a
			// divisor of 1.25, so x moves 3 and y moves 4.
			float x = (float) (point.x + ((slope * distance) / Math.pow(1 + (Math.pow(slope, 2)), .5)));
			float y = (float) (point.y + (distance / Math.pow(1 + (Math.pow(slope, 2)), .5)));
			newPoint = new PointF(x, y);
		}

		return newPoint;
	}

}
