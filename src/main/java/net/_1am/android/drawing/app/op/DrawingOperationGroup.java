/*
 * Encodes one drawing step's brush settings, points and operations as colon-separated text, and
 * joins a list of such groups with "|". serialize writes seven fields in a fixed order: wait,
 * color index, image index, width, single-image flag (1 or 0), points joined by ";", and
 * operations joined by ";". deserialize reads the fields back by position and passes each
 * operation part to DrawingOperation. For example, wait 100, color index 2, no image, width 5, one
 * point (1.5, 2) and one operation (10, 3) give "100:2:-1:5:0:1.500000,2.000000:10,3".
 */
package net._1am.android.drawing.app.op;

import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DrawingOperationGroup {
	
	private static final String LOG_TAG = DrawingOperationGroup.class.getName();
	private static final String DELIMITER = ":";
	private static final String DELIMITER_ALL = "|";
	private static final String DELIMITER_ARRAY = ";";
	private static final String DELIMITER_POINT = ",";
	
	private int waitMillis;
	private DrawingOperation[] operations;
	private PointF[] points;
	private int brushImageIndex;
	private int brushColorArrayIndex;
	private int brushWidth;
	private boolean drawSingleImage;
	
	public DrawingOperationGroup() {
		super();
	}
	/**
	 * The color constructor sets brushImageIndex to -1 and leaves drawSingleImage false, so a
	 * group made here serializes with "-1" in the image field.
	 */
	public DrawingOperationGroup(int waitMillis, DrawingOperation[] operations, PointF[] points, int brushColorArrayIndex, int brushWidth) {
		super();
		this.waitMillis = waitMillis;
		this.operations = operations;
		this.points = points;
		this.brushColorArrayIndex = brushColorArrayIndex;
		this.brushImageIndex = -1;
		this.brushWidth = brushWidth;
	}
	/**
	 * The image constructor does the reverse: brushColorArrayIndex becomes -1.
	 */
	public DrawingOperationGroup(int waitMillis, DrawingOperation[] operations, PointF[] points, int brushImageIndex, int brushWidth, boolean drawSingleImage) {
		super();
		this.waitMillis = waitMillis;
		this.operations = operations;
		this.points = points;
		this.brushImageIndex = brushImageIndex;
		this.brushColorArrayIndex = -1;
		this.brushWidth = brushWidth;
		this.drawSingleImage = drawSingleImage;
	}
	
	public int getWaitMillis() {
		return waitMillis;
	}
	
	public DrawingOperation[] getOperations() {
		return operations;
	}
	
	public PointF[] getPoints() {
		return points;
	}
	
	public int getBrushImageIndex() {
		return brushImageIndex;
	}

	public int getBrushColorArrayIndex() {
		return brushColorArrayIndex;
	}

	public int getBrushWidth() {
		return brushWidth;
	}

	public boolean isDrawSingleImage() {
		return drawSingleImage;
	}

	/**
	 * A null or empty list gives "", which deserializeAll turns back into an empty list; "|" is
	 * placed only between groups, never at either end.
	 */
	public static String serializeAll(List<DrawingOperationGroup> opGroups) {
		StringBuffer str = new StringBuffer();
		if (opGroups != null) {
			boolean isFirst = true;
			for (DrawingOperationGroup opGroup : opGroups) {
				if (isFirst) {
					isFirst = false;
				} else {
					str.append(DELIMITER_ALL);
				}
				str.append(opGroup.serialize());
			}			
		}
		return str.toString();
	}
	
	public static List<DrawingOperationGroup> deserializeAll(String str) {
		List<DrawingOperationGroup> toReturn = new ArrayList<DrawingOperationGroup>();
		if (str != null && str.length() > 0) {
			// "|" is a regex metacharacter, so the backslash makes split treat it literally. Every
			// part becomes a group, including one whose text fails to parse, which keeps its
			// default field values.
			String[] strParts = str.split("\\" + DELIMITER_ALL);
			if (strParts != null) {
				for (String strPart : strParts) {
					DrawingOperationGroup opGroup = new DrawingOperationGroup();
					opGroup.deserialize(strPart);
					toReturn.add(opGroup);
				}				
			}
		}

		return toReturn;
	}

	public String serialize() {
		StringBuffer str = new StringBuffer();
		str.append(String.format("%d", waitMillis));				//wait millis
		str.append(DELIMITER);
		str.append(String.format("%d", brushColorArrayIndex));		//brush color array index
		str.append(DELIMITER);
		str.append(String.format("%d", brushImageIndex));			//brush image index
		str.append(DELIMITER);
		str.append(String.format("%d", brushWidth));					//brush width
		str.append(DELIMITER);
		str.append(String.format("%d", drawSingleImage ? 1 : 0));	//draw single image
		str.append(DELIMITER);
		
		//points
		boolean isFirst = true;
		// With null points the field is left empty between two colons, and deserialize reads that
		// back as zero points.
		if (points != null) {
			for (PointF point : points) {
				if (isFirst) {
					isFirst = false;
				} else {
					str.append(DELIMITER_ARRAY);
				}
				str.append(serializePoint(point));
			}
		}
		
		str.append(DELIMITER);
		
		//operations
		isFirst = true;
		if (operations != null) {
			for (DrawingOperation operation : operations) {
				if (isFirst) {
					isFirst = false;
				} else {
					str.append(DELIMITER_ARRAY);
				}
				str.append(operation.serialize());
			}
		}
		
		return str.toString();
	}
	
	/**
	 * If the text is not two numbers separated by a comma, this returns a point at (0, 0), or a
	 * point with only x set when y fails to parse.
	 */
	private PointF deserializePoint(String str) {
		PointF toReturn = new PointF();
		String[] strParts = str.split("\\" + DELIMITER_POINT);
		if (strParts == null || strParts.length < 2) {
			Log.d(LOG_TAG, "Invalid string sent to deserialize point.");
			return toReturn;
		}
		try {
			toReturn.x = Float.parseFloat(strParts[0]);
			toReturn.y = Float.parseFloat(strParts[1]);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error deserializing operation group.", e);
		}
		
		return toReturn;
    }
	
	public String serializePoint(PointF point) {
		// fixed locale so the decimal separator never collides with the point delimiter
		return String.format(Locale.US, "%f%s%f", point.x, DELIMITER_POINT, point.y);
    }	
	
	public void deserialize(String str) {
		// -1 keeps an empty last field (a group with no operations).
		String[] strParts = str.split("\\" + DELIMITER, -1);
		// At least seven fields are required; with fewer, the group keeps its current values.
		if (strParts == null || strParts.length < 7) {
			Log.d(LOG_TAG, "Invalid string sent to deserialize operation group.");
			return;
		}
		// A parse error stops at that field: earlier fields keep their new values, and later
		// fields, points and operations are not replaced.
		try {
			waitMillis = Integer.parseInt(strParts[0]);
			brushColorArrayIndex = Integer.parseInt(strParts[1]);
			brushImageIndex = Integer.parseInt(strParts[2]);
			brushWidth = Integer.parseInt(strParts[3]);
			drawSingleImage = Integer.parseInt(strParts[4]) == 1;
			
			List<PointF> pointList = new ArrayList<PointF>();
			// Splitting an empty string yields one empty element, so an empty field is mapped to
			// no points instead of one (0, 0) point.
			String[] pointStrings = strParts[5].length() == 0 ? new String[0] : strParts[5].split("\\" + DELIMITER_ARRAY);
			if (pointStrings != null) {
				for (String pointStr : pointStrings) {
					pointList.add(deserializePoint(pointStr));
				}
				points = pointList.toArray(new PointF[]{});
			}
			
			List<DrawingOperation> operationList = new ArrayList<DrawingOperation>();
			String[] operationStrings = strParts[6].length() == 0 ? new String[0] : strParts[6].split("\\" + DELIMITER_ARRAY);
			if (operationStrings != null) {
				for (String operationStr : operationStrings) {
					DrawingOperation op = new DrawingOperation();
					op.deserialize(operationStr);
					operationList.add(op);
				}
				operations = operationList.toArray(new DrawingOperation[]{});
			}
			
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error deserializing operation group.", e);
		}
	}
}
