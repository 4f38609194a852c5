/*
 * Draws a preview tile for a brush, showing either stripes of its colors at its width or its image
 * scaled to fit, inside a border whose color changes when selected. Setting the colors, width or
 * image flags a repaint and invalidates the view. onDraw then rebuilds an off-screen bitmap inset
 * by defaultBorderWidth on every side and reuses it on later draws until the next such change.
 * Colors and image are exclusive, since setting one clears the other. Selection only switches the
 * border color, so it redraws without rebuilding the bitmap.
 */
package net._1am.android.drawing.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BrushSelectionView extends View {

	private Canvas doubleBufferedCanvas;
	private Bitmap doubleBufferedImage;

	private Bitmap brushImage;
	private int[] brushColors;
	private int brushWidth;
	private int brushWidthMax;
	private boolean selected;
	private boolean squareFormat;
	private boolean repaintRequired;

	private Paint imagePaint = new Paint();
	/**
	 * This paint is also used to copy the back buffer onto the screen.
	 */
	private Paint viewPaint;
	private Paint borderPaint;

	private int defaultBorderWidth;
	private int selectedBorderWidth;

	private int defaultBorderColor;
	private int selectedBorderColor;
	private int backgroundColor;

	public BrushSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		imagePaint.setFilterBitmap(true);

    	viewPaint = new Paint();
        viewPaint.setAntiAlias(false);
        viewPaint.setFilterBitmap(false);
        viewPaint.setDither(true);
        viewPaint.setStrokeJoin(Paint.Join.MITER);
        viewPaint.setStrokeCap(Paint.Cap.BUTT);
        viewPaint.setMaskFilter(new BlurMaskFilter(2.0f, BlurMaskFilter.Blur.SOLID));

    	borderPaint = new Paint();
    	borderPaint.setStyle(Paint.Style.FILL);

    	defaultBorderWidth = 4;
		selectedBorderWidth = 4;

    	defaultBorderColor = Color.BLACK;
    	selectedBorderColor = Color.WHITE;
    	backgroundColor = Color.BLACK;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getDefaultBorderWidth() {
		return defaultBorderWidth;
	}
	public void setDefaultBorderWidth(int defaultBorderWidth) {
		this.defaultBorderWidth = defaultBorderWidth;
	}

	public int getSelectedBorderWidth() {
		return selectedBorderWidth;
	}
	public void setSelectedBorderWidth(int selectedBorderWidth) {
		this.selectedBorderWidth = selectedBorderWidth;
	}

	public int getDefaultBorderColor() {
		return defaultBorderColor;
	}
	public void setDefaultBorderColor(int defaultBorderColor) {
		this.defaultBorderColor = defaultBorderColor;
	}

	public int getSelectedBorderColor() {
		return selectedBorderColor;
	}
	public void setSelectedBorderColor(int selectedBorderColor) {
		this.selectedBorderColor = selectedBorderColor;
	}

	public int[] getBrushColors() {
		return brushColors;
	}
	public void setBrushColors(int[] colors) {
		this.brushColors = colors;
		this.brushImage = null;
		repaintRequired = true;
		invalidate();
	}

	public int getBrushWidth() {
		return brushWidth;
	}
	public void setBrushWidth(int brushWidth) {
		this.brushWidth = brushWidth;
		repaintRequired = true;
		invalidate();
	}

	public int getBrushWidthMax() {
		return brushWidthMax;
	}
	public void setBrushWidthMax(int brushWidthMax) {
		// Setting brushWidthMax does not trigger a repaint; it only affects the scale at the next
		// rebuild.
		this.brushWidthMax = brushWidthMax;
	}

	public Bitmap getBrushImage() {
		return brushImage;
	}
	public void setBrushImage(Bitmap brushImage) {
		this.brushImage = brushImage;
		this.brushColors = null;
		repaintRequired = true;
		invalidate();
	}

	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		if (selected != this.selected) {
			this.selected = selected;
			invalidate();
		}
	}

	public boolean isSquareFormat() {
		return squareFormat;
	}
	public void setSquareFormat(boolean squareFormat) {
		this.squareFormat = squareFormat;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The buffer is rebuilt only when a setter asked for it, there is a color or image to
		// show, and the width is positive; otherwise the existing buffer is shown unchanged.
		if (repaintRequired && (brushColors != null || brushImage != null) && brushWidth > 0) {
			repaintRequired = false;

			// The buffer is the view size minus a defaultBorderWidth inset on each side; for
			// example, a 100x60 view with an inset of 4 gives 92x52.
			int width = getWidth() - defaultBorderWidth * 2;
			int height = getHeight() - defaultBorderWidth * 2;
			doubleBufferedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			doubleBufferedCanvas = new Canvas(doubleBufferedImage);
			doubleBufferedCanvas.drawColor(backgroundColor);

			int padding = defaultBorderWidth;

			if (brushImage != null) {
				//square format not supported for images currently

				PointF imageSize = scaleImageToFitSize(brushImage
							, new PointF(width - padding * 2
										, height - padding * 2));
				// The image is fitted, with its aspect kept, into the buffer minus the padding on
				// each side, then centered. For example, a 200x100 image in a 92x52 buffer with
				// padding 4 becomes 84x42 placed at (4, 5).
				float imageWidth = imageSize.x;
				float imageHeight = imageSize.y;

				float left = (width - imageWidth) / 2;
				float top = (height - imageHeight) / 2;

				doubleBufferedCanvas.drawBitmap(
							brushImage
						, null
						, new RectF(left, top, left + imageWidth, top + imageHeight)
						, imagePaint);
			} else {
				float widthScale = 1;
				float totalBrushWidth = brushWidthMax * brushColors.length;
				// Widths shrink only when every color at the maximum width would not fit the
				// height. For example, height 100, padding 4, max 30 and four colors give 120 >
				// 100, so the scale is 92/120 ≈ 0.77 and a width of 20 draws as about 15.3.
				if (totalBrushWidth > height) {
					widthScale = ((float) height - padding * 2) / totalBrushWidth;
				}
				float scaledBrushWidth = brushWidth * widthScale;
				float totalScaledBrushWidth = scaledBrushWidth * brushColors.length;

				for (int i=0; i<brushColors.length; i++) {
					// Fully transparent colors are skipped, so their stripe shows the background.
					if (Color.alpha(brushColors[i]) != 0) {
						// In square format, each color is drawn as a filled square of the scaled
						// width at the same position, derived from the total width, so later
						// colors cover earlier ones.
						if (this.isSquareFormat()) {
							viewPaint.setStyle(Paint.Style.FILL);
							viewPaint.setColor(brushColors[i]);

							float left = (width - totalScaledBrushWidth) / 2;
							float top = (height - totalScaledBrushWidth) / 2;

							doubleBufferedCanvas.drawRect(
									new RectF(left, top, left + scaledBrushWidth, top + scaledBrushWidth), viewPaint);
						} else {
							float top;
							// Strokes are centered on their path, so top is the stripe's center
							// line. With one color it works out to height / 2 (for example, height
							// 52 and width 10 give 21 + 5 = 26); with several, stripes are stacked
							// one scaled width apart, starting from the padding plus the centered
							// offset.
							if (brushColors.length == 1) {
								float middle = (float) ((height / 2.0) - (totalScaledBrushWidth / 2.0));
								top = (float) (middle + ((i + 1) * (scaledBrushWidth / 2.0f)));
							} else {
								float middle = (float) (padding + ((height / 2.0) - (totalScaledBrushWidth / 2.0)));
								top = (middle + (i * scaledBrushWidth));								
							}
				    		viewPaint.setColor(brushColors[i]);
							viewPaint.setStrokeWidth(scaledBrushWidth);
							viewPaint.setStyle(Paint.Style.STROKE);

				    		Path path = new Path();
				    		path.moveTo(defaultBorderWidth, top);
				    		path.lineTo(width - defaultBorderWidth, top);
				    		doubleBufferedCanvas.drawPath(path, viewPaint);
						}
			    	}
				}
			}
		} else if (doubleBufferedImage == null) {
			//just create the back buffer, nothing else to do
			int width = getWidth() - defaultBorderWidth * 2;
			int height = getHeight() - defaultBorderWidth * 2;
			doubleBufferedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			doubleBufferedCanvas = new Canvas(doubleBufferedImage);
			
		}

    	canvas.drawColor(backgroundColor);
		// The buffer is copied at the inset offset, then the border is painted over the edges.
		canvas.drawBitmap(doubleBufferedImage, defaultBorderWidth, defaultBorderWidth, viewPaint);

		drawBorder(canvas);
	}

	private void drawBorder(Canvas canvas) {
		// Both states use selectedBorderWidth; defaultBorderWidth only sets the buffer inset.
		int borderWidth = selectedBorderWidth;
		borderPaint.setColor(selected ? selectedBorderColor : defaultBorderColor);

		canvas.drawRect(new Rect(0, 0, getWidth(), borderWidth), borderPaint);
		canvas.drawRect(new Rect(getWidth() - borderWidth, 0, getWidth(), getHeight()), borderPaint);
		canvas.drawRect(new Rect(0, getHeight() - borderWidth, getWidth(), getHeight()), borderPaint);
		canvas.drawRect(new Rect(0, 0, borderWidth, getHeight()), borderPaint);
	}

	/**
	 * Scales the image to size.x with its aspect kept, then to size.y if the result is taller. A
	 * zero size.x means fit by height only, and a zero size.y means there is no height limit.
	 */
	private PointF scaleImageToFitSize(Bitmap image, PointF size) {
		float width;
		float height;
		if (size.x == 0) {
			height = size.y;
			width = height * ((float) image.getWidth() / (float) image.getHeight());
		} else {
			width = size.x;
			height = width * ((float) image.getHeight() / (float) image.getWidth());
		}

		if ((height > size.y) && size.y != 0) {
			height = size.y;
			width = height * ((float) image.getWidth() / (float) image.getHeight());
		}

		return new PointF(width, height);

	}

}
