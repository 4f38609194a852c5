/*
 * Implements a custom View in which the user draws multi-colored striped lines or stamps a brush
 * image with a finger, surrounded by a border that cycles through the brush colors. Touch events
 * pass through a short multi-touch wait into startLine, continueLine and endLine, which fill
 * activePointList; onDraw then renders pending points into two off-screen bitmaps and records the
 * consumed points as operations and groups for undo, saving and playback. Playback runs on a
 * separate thread that feeds recorded points back into the same drawing path, kept in step with
 * onDraw through playbackLock and a completion flag. Holding one finger still for a second grows
 * the border over the view and hands a rendered image to the activity's menu. Drawing state and
 * the operation history are stored through the parent activity between sessions.
 */
package net._1am.android.drawing.app.view;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net._1am.android.drawing.app.DrawingAppActivity;
import net._1am.android.drawing.app.op.DrawingOperation;
import net._1am.android.drawing.app.op.DrawingOperationGroup;
import net._1am.android.util.geometry.PointUtils;
import net._1am.android.util.image.ImageUtils;

/**
 * Main Android canvas view. Handles drawing, the animated border, the menu transition,
 * drawing playback and saving/loading of the drawing state.
 */
public class DrawingCanvasView extends View {
	
	/**
	 * Sentinel for no sound: setAudio stores it in audioPlayerResource and initAudioPlayer then
	 * creates no player, so disableAudio is just setAudio with this value.
	 */
	public static final int NULL_AUDIO_RESOURCE = Integer.MIN_VALUE;
	public static final int DEFAULT_BLUR_WIDTH = 10;
	
	// Images over this size will be resized down to these dimensions
	public static final int MAX_IMAGE_SIZE = 800; 
	
	// Used in menu transitions
	private static final float MENU_MAX_DISTANCE_BETWEEN_POINTS = 20.0f; 
	/**
	 * A 0 ms delay queues the next border-growth frame for the handler's next turn, so the menu
	 * animation advances one step per draw; at 40 px a step, a 1920 px tall view needs 24 steps to
	 * pass 960.
	 */
	private static final int MENU_TRANSITION_RATE_MILLIS = 0; 
	/**
	 * How long a single finger must stay within MENU_MAX_DISTANCE_BETWEEN_POINTS of where it
	 * landed before the task posted by startMenuTimer calls showMenu.
	 */
	private static final int MENU_LAUNCH_WAIT_MILLIS = 1000; 
	
	// Used by the timer for cycling through the border colors
	// Duration is in milliseconds
	private static final int BORDER_COLOR_TRANSITION_COUNT = 1; 
	/**
	 * Delay between border ticks; repaintBorder re-arms startBorderTimer after each tick, so with
	 * BORDER_COLOR_TRANSITION_COUNT at 1 the border jumps to the next opaque color every 3 seconds
	 * rather than fading through steps.
	 */
	private static final long BORDER_COLOR_TRANSITION_RATE_MILLIS = 3000; 
	
	// This tries to make sure a user really meant to do a multi finger gesture
	// after 20ms if no second finger ever gets added/detected the touch will 
	// then be processed as a single finger gesture
	private static final int MULTI_TOUCH_WAIT_MILLIS = 20;
	
	// Playback related
	private static final float PLAYBACK_SPEED_FACTOR = 5.0f;
	/**
	 * Sleep between polls of playbackOnDrawComplete while the playback thread waits for onDraw to
	 * run.
	 */
	private static final int PLAYBACK_WAIT_FOR_DRAW_MILLIS = 2;
	/**
	 * Pause after the blank canvas is first shown, before the first recorded group is replayed.
	 */
	private static final int PLAYBACK_INIT_WAIT_MILLIS = 100; 
	/**
	 * Recorded waits are divided by PLAYBACK_SPEED_FACTOR and then clamped to these bounds: a 400
	 * ms gap plays as 80 ms, while a 1000 ms gap becomes 200 ms and is clamped to 100.
	 */
	private static final int PLAYBACK_MIN_WAIT_BETWEEN_OPERATIONS_MILLIS = 0; 
	private static final int PLAYBACK_MAX_WAIT_BETWEEN_OPERATIONS_MILLIS = 100; 
	private static final int PLAYBACK_MIN_WAIT_BETWEEN_GROUPS_MILLIS = 0; 
	private static final int PLAYBACK_MAX_WAIT_BETWEEN_GROUPS_MILLIS = 100; 
	
	// The minimum distance in pixels between two point before a new a point is created
	// In a drawing
	private static final int DRAW_MIN_PIXELS_BETWEEN_POINTS = 8;
	
	// File names for saving state
	private static final String IMAGE_BG_PHOTO_FILE_NAME = "DrawingBgPhoto.png";
	/**
	 * All of these are read and written through the parent activity's load and save helpers; each
	 * of the three brush files holds a single decimal integer.
	 */
	private static final String IMAGE_BG_COLOR_FILE_NAME = "BgColor.txt";
	private static final String IMAGE_FILE_NAME = "Drawing.png";
	private static final String IMAGE_OPERATIONS_FILE_NAME = "DrawingOperations.txt";
	private static final String IMAGE_BRUSH_COLOR_FILE_NAME = "DrawingBrushColor.txt";
	private static final String IMAGE_BRUSH_IMAGE_FILE_NAME = "DrawingBrushImage.txt";
	private static final String IMAGE_BRUSH_WIDTH_FILE_NAME = "DrawingBrushWidth.txt";
	
	/**
	 * Border cycling state: activeBorderColorIndex is the color in activeColorArray being left,
	 * activeBorderColorTransition counts ticks toward BORDER_COLOR_TRANSITION_COUNT, and
	 * firstBorderColorChange makes the next tick start from index 0 without advancing.
	 */
	private boolean borderColorChanged;
	private int activeBorderColorIndex;
	private int activeBorderColorTransition;
	/**
	 * Per-tick channel deltas that repaintBorder adds to borderColor, derived from the gap between
	 * the current and the next opaque color.
	 */
	private float borderColorRedChange;
	private float borderColorGreenChange;
	private float borderColorBlueChange;
	private boolean firstBorderColorChange;
	private Runnable borderRepaintTask;
	private int activeBorderWidth;
	private boolean borderColorChangeEnabled;
	
	/**
	 * Border thickness used only while a menu transition runs or the menu is shown; it grows or
	 * shrinks by menuTransitionBorderIncrement per frame.
	 */
	private int transitionBorderWidth;
	private int menuTransitionBorderIncrement;
	
	private Thread playbackThread;
	/**
	 * Both flags cross threads: the playback thread reads playbackRunning to stop early, and
	 * onDraw sets playbackOnDrawComplete, which repaintOnMainThread polls.
	 */
	private volatile boolean playbackRunning;
	private volatile boolean playbackOnDrawComplete;
	// Held by onDraw and by the playback thread while it changes the buffers, brush and points.
	private final Object playbackLock = new Object();
	/**
	 * Brush settings and buffers set aside when playback starts so resetAfterPlayback can restore
	 * the user's state; the replay draws into fresh buffers in the meantime.
	 */
	private int playbackBrushWidth;
	private int playbackBrushColorArrayIndex;
	private int playbackBrushImageIndex;
	private int playbackBrushImageWidth;
	private boolean playbackDrawSingleImage;
	private Bitmap playbackDoubleBufferedImage;
	private Bitmap playbackDoubleBufferedImage2;
	
	private Runnable menuLaunchTask;
	private Runnable multiTouchTask;
	/**
	 * Pointers captured on ACTION_DOWN, held until the multi-touch wait either expires or is cut
	 * short by another event.
	 */
	private PointF[] touchDownPoints;
	private Handler taskHandler;
	/**
	 * Timestamps from which each recorded operation's and group's wait since the previous one is
	 * computed.
	 */
	private long lastOperationGroupTimeMillis;
	private long lastActiveOperationTimeMillis;
	
	private int backgroundColor;
	
	private boolean drawSingleImage = false;
	private boolean multiImageOverlapDisabled = false;
	
	private int audioPlayerResource;
	private boolean audioPlayOnStartOnly;
	private MediaPlayer audioPlayer;
	private boolean audioPlaying;
	
	private boolean transitionedToMenu;
	private boolean transitioningToMenu;
	private boolean transitioningFromMenu;
	
	private DrawingAppActivity parent;
	
	/**
	 * Line state: currentLineActive is true from startLine until endLine, currentLineFirstDraw
	 * marks that the line's first draw is still pending, and firstLinePointInMenuRange stays true
	 * until a touch moves MENU_MAX_DISTANCE_BETWEEN_POINTS from the first point.
	 */
	private boolean currentLineActive;
	private boolean currentLineFirstDraw;
	private boolean firstLinePointInMenuRange;
	/**
	 * doubleBufferedImage holds all finished lines; doubleBufferedImage2 holds only the latest
	 * line, which is merged down when the next line begins, so it is what undo discards.
	 */
	private Bitmap doubleBufferedImage;
	private Bitmap doubleBufferedImage2;
	private Canvas doubleBufferedCanvas;
	private Canvas doubleBufferedCanvas2;
	private Bitmap backgroundPhoto;
	private RectF backgroundPhotoRect;
	/**
	 * Both start at (-1,-1) in startLine; a negative x on firstLinePoint marks that no point has
	 * been taken yet.
	 */
	private PointF lastLinePoint;
	private PointF firstLinePoint;
	private int[] activeColorArray;
	private Paint canvasPaint;
	private Paint borderPaint;
	private Paint brushPaint;
	private int brushColorArrayIndex;
	private int brushImageIndex;
	private int borderColor;
	/**
	 * Last offset end point drawn for each color stripe, indexed like activeColorArray, so the
	 * next segment of a stripe starts where the previous one ended; cleared at each new line.
	 */
	private PointF[] activeColorPointArray;
	private int activeBrushWidth;
	private Bitmap activeBrushImage;
	private Bitmap startImage;
	private int activeBrushHeight; // Automatically set when activeBrushWidth is set
	
	/**
	 * Brush settings filled in by loadState; -1 means nothing usable was saved.
	 */
	private int startBrushColorArrayIndex;
	private int startBrushImageIndex;
	private int startBrushWidth;
	
	/**
	 * activePointList holds points not yet drawn; previousPointList keeps the last batch drawn
	 * with an image brush so the bounding rect also repaints where those images were.
	 */
	private List<PointF> activePointList;
	private List<PointF> previousPointList;
	
	/**
	 * playbackOperationGroupList is the full recorded history, one group per line, saved to disk
	 * and replayed; the other two lists collect the operations and points of the line being
	 * recorded.
	 */
	private List<DrawingOperationGroup> playbackOperationGroupList;
	private List<DrawingOperation> playbackActiveOperationList;
	private List<PointF> playbackActiveOperationPointList;
	
	/**
	 * Order matters: loadState must run first so the start brush fields are known, and the brush
	 * color is applied before the brush image so an image brush, when present, wins when drawing.
	 */
	public DrawingCanvasView(DrawingAppActivity parent) {
		super(parent);
		
		taskHandler = new Handler();
		backgroundColor = Color.BLACK;
		lastOperationGroupTimeMillis = 0;
		lastActiveOperationTimeMillis = 0;
		playbackRunning = false;
		playbackOnDrawComplete = false;
		
		audioPlayerResource = NULL_AUDIO_RESOURCE;
		
		this.parent = parent;
		canvasPaint = getCanvasPaint();
		borderPaint = getBorderPaint();
		brushPaint = getBrushPaint();
		brushColorArrayIndex = -1;
		brushImageIndex = -1;
		
		startBrushColorArrayIndex = -1;
		startBrushImageIndex = -1;
		startBrushWidth = -1;
		
		activePointList = new ArrayList<PointF>();
		previousPointList = new ArrayList<PointF>();
		
		menuTransitionBorderIncrement = 40;
		activeBorderWidth = 4;
		
		borderColorChangeEnabled = false;
		
		// Initialize any default audio
		if(this.parent.getDefaultAudioResource() >= 0) {
			setAudio(this.parent.getDefaultAudioResource(), this.parent.getDefaultAudioPlayOnStartOnly());  // Will init audio
		}
		
		// Load the state of the last drawing session that was saved
		loadState();

		// Load the initial brush color and width/image
		if(startBrushColorArrayIndex == -1 && startBrushImageIndex == -1) { // No saved state
			// No saved brush: fall back to the activity's defaults, using color array 0 when the
			// default index is negative.
			if(this.parent.getBrushColorArrays() != null) {
				int brushColor = this.parent.getDefaultBrushColorArrayIndex();
				if(brushColor >= 0) {
					setBrushColorArrayIndex(brushColor);
				} else {
					setBrushColorArrayIndex(0); // Default to first color array if unspecified
				}
			}
			if(this.parent.getBrushImages() != null) {
				int brushImage = this.parent.getDefaultBrushImageIndex();
				if(brushImage >= 0) { // This takes priority over brush colors
					setBrushImageIndex(brushImage);
				}
			}
		} else {
			if(startBrushColorArrayIndex >= 0) {
				setBrushColorArrayIndex(startBrushColorArrayIndex);
			}
			if(startBrushImageIndex >= 0) { // This takes priority over brush colors
				setBrushImageIndex(startBrushImageIndex);
			}
		}
		// loadState keeps a saved width only when it is positive, so any other case uses the
		// activity default.
		if(startBrushWidth > 0) {
			setBrushWidth(startBrushWidth);
		} else {
			setBrushWidth(this.parent.getDefaultBrushWidth());
		}
		
		// De-serialize and initialize all operations for drawing recall
		String str = this.parent.loadContents(IMAGE_OPERATIONS_FILE_NAME);
		// The history from the last session is restored so playback and undo of groups continue
		// across sessions; a null result from deserializeAll leaves the history empty.
		List<DrawingOperationGroup> startPlaybackOperationGroupList = DrawingOperationGroup.deserializeAll(str);
		playbackOperationGroupList = new ArrayList<DrawingOperationGroup>();
		if(startPlaybackOperationGroupList != null) {
			playbackOperationGroupList.addAll(startPlaybackOperationGroupList);
		}
		playbackActiveOperationList = new ArrayList<DrawingOperation>();
		playbackActiveOperationPointList = new ArrayList<PointF>();
		playbackRunning = false;
		playbackOnDrawComplete = false;
	}
	
	protected Paint getCanvasPaint() {
		Paint p = new Paint();
		p.setFilterBitmap(true);
		return p;
	}
	
	protected Paint getBorderPaint() {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		return p;
	}
	
	/**
	 * Round caps make each stroke end rounded, and the SOLID blur adds a soft halo
	 * DEFAULT_BLUR_WIDTH wide outside the shape while keeping its inside opaque.
	 */
	protected Paint getBrushPaint() {
		Paint p = new Paint();
		p.setStrokeJoin(Paint.Join.MITER);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setMaskFilter(new BlurMaskFilter(DEFAULT_BLUR_WIDTH, BlurMaskFilter.Blur.SOLID));
		return p;
	}
	
	public void setStartImage(Bitmap startImage) {
		this.startImage = startImage;
	}
	
	public void disableAudio() {
		setAudio(NULL_AUDIO_RESOURCE, false);
	}
	
	public void enableAudio(int resource, boolean playOnStartOnly) {
		setAudio(resource, playOnStartOnly);
	}
	
	/**
	 * Any existing player is released before the new resource is stored, so only one player exists
	 * at a time; NULL_AUDIO_RESOURCE leaves audioPlayer null.
	 */
	public void setAudio(int resource, boolean playOnStartOnly) {
		destroyAudioPlayer();
		audioPlayerResource = resource;
		audioPlayOnStartOnly = playOnStartOnly;
		initAudioPlayer();
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	@Override
	public void setBackgroundColor(int backgroundColor) {
		// Only a real change triggers a redraw.
		if(backgroundColor != this.backgroundColor) {
			this.backgroundColor = backgroundColor;
			invalidate();
		}
	}
	
	public Bitmap getBackgroundPhoto() {
		return backgroundPhoto;
	}
	
	public void setBackgroundPhoto(Bitmap photo) {
		// Runs only when the photo actually changes: not both null, and the new one not equal to
		// the current one. The old bitmap is recycled first.
		if((photo != null || backgroundPhoto != null) && (photo == null || !photo.equals(backgroundPhoto))) {
			recycleBackgroundPhoto();
			if(photo != null) {
				backgroundPhoto = photo;
				
				// Landscape is not supported, so rotate in this case
				if(backgroundPhoto.getWidth() > backgroundPhoto.getHeight()) {
					// The original is recycled right after, so the result of rotateImage is the
					// only bitmap kept.
					Bitmap rotatedPhoto = ImageUtils.rotateImage(backgroundPhoto, 90.0f);
					backgroundPhoto.recycle();
					backgroundPhoto = rotatedPhoto;
				}
			}
			// Clearing the rect makes drawDrawing recompute the scaled, centered placement for the
			// new photo on its next pass.
			backgroundPhotoRect = null;
			invalidate();
		}
	}
	
	public void recycleBackgroundPhoto() {
		if(backgroundPhoto != null) {
			backgroundPhoto.recycle();
			backgroundPhoto = null;
		}
	}
	
	public boolean isBackgroundPhotoInDrawing() {
		return backgroundPhoto != null;
	}
	
	public int getBrushColorArrayIndex() {
		return brushColorArrayIndex;
	}
	
	public void setBrushColorArrayIndex(int index) {
		// Ignored when the index is the current one or past the end of the parent's color arrays.
		// A change restarts the border cycle at the array's first color and sizes
		// activeColorPointArray to one slot per color.
		if(index != brushColorArrayIndex && parent.getBrushColorArrays() != null && parent.getBrushColorArrays().length > index) {
			brushColorArrayIndex = index;
			activeColorArray = parent.getBrushColorArrays()[brushColorArrayIndex];
			activeBorderColorIndex = 0;
			activeBorderColorTransition = 0;
			borderColor = activeColorArray[0];
			borderColorChanged = true;
			firstBorderColorChange = true;
			transitioningToMenu = false;
			activeColorPointArray = new PointF[activeColorArray.length];
		}
	}
	
	public int getBrushImageIndex() {
		return brushImageIndex;
	}
	
	public void setBrushImageIndex(int index) {
		// Same guard as for colors; a new image also recomputes activeBrushHeight from that
		// image's aspect ratio.
		if(index != brushImageIndex && parent.getBrushImages() != null && parent.getBrushImages().length > index) {
			brushImageIndex = index;
			activeBrushImage = parent.getBrushImages()[index];
			resetBrushHeight();
		}
	}
	
	public Bitmap getBrushImage() {
		return activeBrushImage;
	}
	
	public int getBrushWidth() {
		return activeBrushWidth;
	}
	
	/**
	 * The stroke width of brushPaint follows the brush width, and the image height is rescaled to
	 * keep the image's aspect ratio.
	 */
	public void setBrushWidth(int activeBrushWidth) {
		this.activeBrushWidth = activeBrushWidth;
		resetBrushHeight();
		brushPaint.setStrokeWidth(this.activeBrushWidth);
	}
	
	private void resetBrushHeight() {
		if(activeBrushImage != null) {
			// Height follows the image's height-to-width ratio: a 40x20 image at width 30 gives
			// round(0.5 * 30) = 15.
			activeBrushHeight = Math.round(((float)activeBrushImage.getHeight())/((float)activeBrushImage.getWidth()) * (float)activeBrushWidth);  
		}
	}

	public boolean isDrawSingleImage() {
		return drawSingleImage;
	}

	public void setDrawSingleImage(boolean drawSingleImage) {
		this.drawSingleImage = drawSingleImage;
	}

	public boolean isMultiImageOverlapDisabled() {
		return multiImageOverlapDisabled;
	}

	public void setMultiImageOverlapDisabled(boolean multiImageOverlapDisabled) {
		this.multiImageOverlapDisabled = multiImageOverlapDisabled;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}
	
	public void destroy() {
		// Recycles any remaining images to prevent leaks in the native heap

		parent = null;
		
		if(doubleBufferedImage != null) {
			doubleBufferedImage.recycle();
			doubleBufferedImage = null;
		}
		
		if(doubleBufferedImage2 != null) {
			doubleBufferedImage2.recycle();
			doubleBufferedImage2 = null;
		}
		
		if(backgroundPhoto != null) {
			backgroundPhoto.recycle();
			backgroundPhoto = null;
		}
		
		if(playbackDoubleBufferedImage != null) {
			playbackDoubleBufferedImage.recycle();
			playbackDoubleBufferedImage = null;
		}
		
		if(playbackDoubleBufferedImage2 != null) {
			playbackDoubleBufferedImage2.recycle();
			playbackDoubleBufferedImage2 = null;
		}
	}
	
	/**
	 * Pauses the border timer and releases the audio player; reactivate restarts the timer and
	 * creates a new player.
	 */
	public void deactivate() {
		stopBorderTimer();
		destroyAudioPlayer();
	}
	
	public void reactivate() {
		startBorderTimer();
		initAudioPlayer();
	}
	
	public void saveState() {

		// Nothing is saved before the first draw has created the buffer. During playback the
		// user's drawing lives in the playback fields, so those are flattened instead of the
		// partial replay.
		if(doubleBufferedImage != null) {
			
			Bitmap dbimage = playbackDoubleBufferedImage;
			Bitmap dbimage2 = playbackDoubleBufferedImage2;
			if(dbimage == null) {
				dbimage = doubleBufferedImage;
				dbimage2 = doubleBufferedImage2;
			}

			// The finished layer and the latest-line layer are flattened into one ARGB bitmap so a
			// single PNG restores both; it becomes startImage on the next launch.
			Bitmap image = Bitmap.createBitmap(dbimage.getWidth(), dbimage.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas imageCanvas = new Canvas(image);
			imageCanvas.drawBitmap(dbimage, 0, 0, canvasPaint);
			if(dbimage2 != null) {
				imageCanvas.drawBitmap(dbimage2, 0, 0, canvasPaint);
			}
			parent.saveImagePng(image, IMAGE_FILE_NAME);
			image.recycle();
			
			// Save background color
			parent.saveColor(backgroundColor, IMAGE_BG_COLOR_FILE_NAME);
			
			// Save background photo as PNG file
			parent.saveImagePng(this.backgroundPhoto, IMAGE_BG_PHOTO_FILE_NAME);
			
			// Save all drawing operations in a text format
			String operationStr = DrawingOperationGroup.serializeAll(playbackOperationGroupList);
			parent.saveContents(operationStr, IMAGE_OPERATIONS_FILE_NAME);
			
			// Save last brush state
			parent.saveContents(String.format("%d", brushColorArrayIndex), IMAGE_BRUSH_COLOR_FILE_NAME);
			parent.saveContents(String.format("%d", brushImageIndex), IMAGE_BRUSH_IMAGE_FILE_NAME);
			parent.saveContents(String.format("%d", activeBrushWidth), IMAGE_BRUSH_WIDTH_FILE_NAME);
		}
	}
	
	/**
	 * Restores what saveState wrote; unreadable or negative brush values are dropped by the empty
	 * catches and checks, leaving the -1 defaults that the constructor treats as no saved state.
	 */
	public void loadState() {
		startImage = parent.loadImage(IMAGE_FILE_NAME);
		// A loaded value of 0 keeps the default black.
		int bgColor = parent.loadColor(IMAGE_BG_COLOR_FILE_NAME);
		if(bgColor != 0) {
			setBackgroundColor(bgColor);
		}
		setBackgroundPhoto(parent.loadImage(IMAGE_BG_PHOTO_FILE_NAME));
		
		String brushColorStr = parent.loadContents(IMAGE_BRUSH_COLOR_FILE_NAME);
		if(brushColorStr != null && brushColorStr.length() > 0) {
			try {
				int brushColor = Integer.parseInt(brushColorStr.trim());
				if(brushColor >= 0) {
					startBrushColorArrayIndex = brushColor;
				}
			}
			catch(Exception e) {}
		}
		
		String brushImageStr = parent.loadContents(IMAGE_BRUSH_IMAGE_FILE_NAME);
		if(brushImageStr != null && brushImageStr.length() > 0) {
			try {
				int brushImage = Integer.parseInt(brushImageStr);
				if(brushImage >= 0) {
					startBrushImageIndex = brushImage;
				}
			}
			catch(Exception e) {}
		}
		
		String brushWidthStr = parent.loadContents(IMAGE_BRUSH_WIDTH_FILE_NAME);
		if(brushWidthStr != null && brushWidthStr.length() > 0) {
			try {
				int brushWidth = Integer.parseInt(brushWidthStr);
				if(brushWidth > 0) {
					startBrushWidth = brushWidth;
				}
			}
			catch(Exception e) {}
		}
	}
	
	/**
	 * Nulling each slot makes the next path segment compute every stripe's start from the raw
	 * point again instead of continuing the previous line.
	 */
	private void clearActiveColorPointArray() {
		if(activeColorPointArray != null) {
			for(int i=0; i<activeColorPointArray.length; i++) {
				activeColorPointArray[i] = null;
			}
		}
	}
	
	/* Normalizes a line angle before the color lines are offset from it */
	private float getAngleForDraw(float angle) {
		// Worked values: 3π/4 becomes π/4, 0.5 becomes -0.5, -2.5 (below -3π/4) becomes π/2 - 2.5
		// ≈ -0.93, and -1.8 stays -1.8.
		float drawAngle = angle;
		if(angle > Math.PI/2) {
			drawAngle = (float) (Math.PI - angle);
		} else if(angle < (-1 * 3*Math.PI/4)) {
			drawAngle = (float) (Math.PI/2 - Math.abs(angle));
		} else if(angle <= (-1 * Math.PI/2)) {
			// Angle is left unchanged in this range
		} else {
			drawAngle = -1 * angle;
		}
		return drawAngle;
	}
	
	// Whether the color order must be flipped for the given angle
	private boolean getReverseColorsForDraw(float angle) {
		// True for any angle at or above π/2 or below -π/2, so 3π/4 and -1.8 reverse while 0.5
		// does not; reversing flips the sign of each stripe's offset in the path methods.
		return angle >= Math.PI/2 || 
				angle < (-1 * 3*Math.PI/4) || 
				angle < (-1 * Math.PI/2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The lock keeps the playback thread from swapping buffers or changing brush and points
		// while the drawing is painted; during menu transitions only the border is drawn.
		synchronized(playbackLock) {
			if(!transitioningToMenu && !transitionedToMenu && !transitioningFromMenu) {
				drawDrawing(canvas);
			}
		}
		drawBorderLayer(canvas);
		// Tells repaintOnMainThread, which the playback thread is polling, that a frame has
		// finished.
		playbackOnDrawComplete = true;
	}
	
	private void drawDrawing(Canvas canvas) {
		
		// Snapshot of the pending points, taken before drawing consumes them, so the points
		// removed by this pass can be recorded as one operation afterwards.
		PointF[] activePointsBefore = null;
		if(!playbackRunning) {
			activePointsBefore = activePointList.toArray(new PointF[0]);
		}
		
		boolean newPoints = false;
		if(activePointList.size() > 0) {
			newPoints = true;
		}
		
		int width = getWidth()-activeBorderWidth*2;
		int height = getHeight()-activeBorderWidth*2;
		// Buffers are rebuilt when missing or when the view size minus the border on both sides
		// has changed, e.g. a 1080x1920 view with a 4 px border needs 1072x1912 buffers.
		if((doubleBufferedImage == null) || newPoints || 
				doubleBufferedImage.getWidth() != width || doubleBufferedImage.getHeight() != height) {
	
			if((doubleBufferedImage == null) || 
					doubleBufferedImage.getWidth() != width || doubleBufferedImage.getHeight() != height) {
		
				// This will handle changes to size, such as changing from portrait to landscape
				Bitmap image = doubleBufferedImage;
				// The old contents, or the saved startImage on the first build, are copied into
				// the new buffer from the top-left; startImage is recycled because it is needed
				// only once.
				doubleBufferedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				doubleBufferedCanvas = new Canvas(doubleBufferedImage);
				if(startImage != null) {
					doubleBufferedCanvas.drawBitmap(startImage, 0, 0, new Paint());
					startImage.recycle();
					startImage = null;
				} else if(image != null) {
					doubleBufferedCanvas.drawBitmap(image, 0, 0, new Paint());
				}
				
				// The latest-line layer is resized the same way, so undo still works after a size
				// change.
				if(doubleBufferedImage2 != null) {
					image = doubleBufferedImage2;
					doubleBufferedImage2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					doubleBufferedCanvas2 = new Canvas(doubleBufferedImage2);
					doubleBufferedCanvas2.drawBitmap(image, 0, 0, new Paint());
				}
			}

			if(newPoints) {
				if(activeBrushImage != null) {
					drawDrawingImage(width, height);
				} else {
					drawDrawingPath(width, height);
				}
			}
		}
		
		// Layers are painted back to front: background color, photo, finished lines, then the
		// latest line, all inset by the border width.
		canvas.drawColor(backgroundColor);
		if(backgroundPhoto != null) {
			if(backgroundPhotoRect == null) {
				
				// The photo is scaled to fill the inner area and centered in it, so any overflow
				// extends equally past both sides; the rect is cached until the photo changes.
				PointF scaledSize = ImageUtils.getScaledAndCroppedImageSize(backgroundPhoto, new Point(width, height));
				float imageWidth = scaledSize.x;
				float imageHeight = scaledSize.y;
				float x = activeBorderWidth + ((width-imageWidth)/2.0f);
				float y = activeBorderWidth + ((height-imageHeight)/2.0f);
				
				backgroundPhotoRect = new RectF(x, y, x + imageWidth, y + imageHeight);
			}
			canvas.drawBitmap(backgroundPhoto, null, backgroundPhotoRect, canvasPaint);
		}
		
		canvas.drawBitmap(doubleBufferedImage, activeBorderWidth, activeBorderWidth, canvasPaint);
		if(doubleBufferedImage2 != null) {
			canvas.drawBitmap(doubleBufferedImage2, activeBorderWidth, activeBorderWidth, canvasPaint);
		}
		
		if(!playbackRunning) {
			
			// Points removed from the front of the pending list were drawn this pass. Example: 5
			// points before a quadratic draw that keeps 1 leaves 4 points recorded as one
			// operation.
			if(activePointsBefore.length > activePointList.size()) {
				for(int i=0; i<activePointsBefore.length-activePointList.size(); i++) {
					addDrawingOperationPoint(activePointsBefore[i]);
				}
				addDrawingOperation(activePointsBefore.length-activePointList.size());
			}
			
			// Once the line has ended and all its operations are recorded, they are sealed into a
			// group.
			if(!currentLineActive && playbackActiveOperationList.size() > 0) {
				addDrawingOperationGroup();
			}
		}
	}

	private void drawDrawingImage(int width, int height) {

		// The latest line is merged into the finished layer only when a new line starts, so until
		// then it stays separate for undo.
		if(currentLineFirstDraw && doubleBufferedImage2 != null) { // Ready to start another line
			doubleBufferedCanvas.drawBitmap(doubleBufferedImage2, 0, 0, canvasPaint);
			doubleBufferedImage2.recycle(); 
			doubleBufferedImage2 = null;
		}
		
		// In single-image mode the layer is replaced on every pass, so only the most recent image
		// of the line stays visible.
		if(doubleBufferedImage2 == null || drawSingleImage) {
			doubleBufferedImage2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			doubleBufferedCanvas2 = new Canvas(doubleBufferedImage2);
		}
	
		if(activePointList.size() > 0) {

			// Points are held back while a line is still within menu range, so a press that may
			// open the menu draws nothing until it moves away or ends.
			if(!firstLinePointInMenuRange || !currentLineActive) {

				currentLineFirstDraw = false;
				if(drawSingleImage) {

					List<PointF> points = new ArrayList<PointF>();
					// Only the last point is stamped in single-image mode.
					points.add(activePointList.get(activePointList.size()-1));
					drawImages(points, doubleBufferedCanvas2, false);

				} else {
					drawImages(activePointList, doubleBufferedCanvas2, false);
				}
				
				// The drawn points are kept so getBoundingRectForImage also invalidates where
				// these images were.
				previousPointList.clear();
				for(PointF point : activePointList) {
					previousPointList.add(point);
				}
				
				activePointList.clear();
			}		
		}	
	}
	
	private void drawImages(List<PointF> pointList, Canvas canvas, boolean offsetBorder) {
		int offset = 0;
		if(offsetBorder) {
			offset = activeBorderWidth;
		}
		if(pointList != null) {
			for(int i=0; i<pointList.size(); i++) {
				// Each image is centered on its point through getDrawImageRect; with offsetBorder
				// the rect moves up and left by the border width.
				PointF point = new PointF(pointList.get(i).x, pointList.get(i).y);
				canvas.drawBitmap(activeBrushImage, null, getDrawImageRect(point, offset), canvasPaint);
			}
		}
	}
	
	private RectF getDrawImageRect(PointF point) {
		return getDrawImageRect(point, 0);
	}
	
	private RectF getDrawImageRect(PointF point, int offset) {
		// Integer division halves the size: width 30 and height 15 at (100,100) give the rect from
		// 85,93 to 115,108.
		float x = point.x-(activeBrushWidth/2);
		float y = point.y-(activeBrushHeight/2);
		
		return new RectF(x-offset, y-offset, x-offset+activeBrushWidth, y-offset+activeBrushHeight);
	}
	
	private void drawDrawingPath(int width, int height) {
		
		if(currentLineFirstDraw && doubleBufferedImage2 != null) { // Start another line
			doubleBufferedCanvas.drawBitmap(doubleBufferedImage2, 0, 0, canvasPaint);
			doubleBufferedImage2.recycle(); 
			doubleBufferedImage2 = null;
		}
		
		if(doubleBufferedImage2 == null) {
			doubleBufferedImage2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			doubleBufferedCanvas2 = new Canvas(doubleBufferedImage2);
		}
		
		if(activePointList.size() > 0) {
			if(currentLineActive) {
			
				// At least three points are needed for one quadratic segment; with fewer, drawing
				// waits for more touches.
				if(activePointList.size() > 2) {
					currentLineFirstDraw = false;
					drawPathQuadratic(activePointList, doubleBufferedCanvas2, false);
					if(!firstLinePointInMenuRange) {
						// Keep the last drawn end point and any point after it: 5 points draw
						// (0,1,2) and (2,3,4) and keep point 4; 4 points draw (0,1,2) and keep
						// points 2 and 3.
						int numPointsToKeep = activePointList.size() % 2;
						if(numPointsToKeep == 0) {
							numPointsToKeep = 2;
						}
						while(activePointList.size() > numPointsToKeep) {
							activePointList.remove(0);
						}
					} else { // Only draw over lines if we are in menu range
						// While still in menu range the pending points are kept and redrawn on
						// each pass, and resetting the stripe ends makes each redraw start again
						// from the first point.
						clearActiveColorPointArray();
					}
				}
				
			} else { // Line ended, and if only 1 point was touched draw a circle
				// A tap that produced a single point becomes a dot instead of a path.
				if(currentLineFirstDraw && activePointList.size() == 1) {
					drawCircleAtPoint(activePointList.get(0), doubleBufferedCanvas2, false);
				} else {
					
					if(activePointList.size() > 2) {
						drawPathQuadratic(activePointList, doubleBufferedCanvas2, false);
						
						int numPointsToKeep = activePointList.size() % 2;
						if(numPointsToKeep == 0) {
							numPointsToKeep = 2;
						}
						while(activePointList.size() > numPointsToKeep) {
							activePointList.remove(0);
						}
						
					}
	
					// This needs to be here instead of an else because the points left over
					// by the quadratic draw above still have to be drawn
					if(activePointList.size() > 0) {
						drawPath(activePointList, doubleBufferedCanvas2, false);
					}
				}

				// The line is finished: no points remain pending and the stripe ends are reset for
				// the next line.
				activePointList.clear();
				
				clearActiveColorPointArray();
				currentLineFirstDraw = false;
			}
		}
	}
	
	/**
	 * Draws rings from the outermost stripe inward: with 3 colors and width 10 the radii are 20
	 * and 10 as outlines, then a filled circle of radius 5 for the last color. Fully transparent
	 * colors are skipped.
	 */
	private void drawCircleAtPoint(PointF point, Canvas canvas, boolean offsetBorder) {
		brushPaint.setStyle(Paint.Style.STROKE);
		for(int j=0; j<activeColorArray.length; j++) {
			if(Color.alpha(activeColorArray[j]) == 0) {
				continue;
			}
			
			// Seems to work for most line widths that the circle is drawn precisely
			// on top of the path that linger's starting point, however fatter lines
			// seem to need the width adjusted better but it still looks good
			float size = ((activeColorArray.length-j)*activeBrushWidth) - activeBrushWidth;
			brushPaint.setColor(activeColorArray[j]);
			if(j == activeColorArray.length-1) {
				size = activeBrushWidth/2;
				brushPaint.setStyle(Paint.Style.FILL);
			} else {
				brushPaint.setStyle(Paint.Style.STROKE);
			}
			canvas.drawCircle(point.x, point.y, size, brushPaint);
		}
	}

	private void drawPathQuadratic(List<PointF> pointList, Canvas canvas, boolean offsetBorder) {
		int offset = 0;
		if(offsetBorder) {
			offset = activeBorderWidth;
		}
		
		// Stripes sit one brush width apart around the middle index: with 3 colors and width 10,
		// colors 0, 1 and 2 get offsets -10, 0 and 10, or 10, 0 and -10 when reversed.
		int middleColor = activeColorArray.length/2;
		if(pointList != null) {
			brushPaint.setStyle(Paint.Style.STROKE);
			// Points are taken in overlapping triples (0,1,2), (2,3,4) and so on: the middle point
			// is the control point and the third is the end.
			for(int i=2; i<pointList.size(); i+=2) {
				PointF point1 = pointList.get(i-2);
				PointF point2 = pointList.get(i-1);
				PointF point3 = pointList.get(i);
				
				for(int j=0; j<activeColorArray.length; j++) {
					
					if(Color.alpha(activeColorArray[j]) == 0) {
						continue;
					}
					
					// The first leg's angle sets the offset of the start and control points; the
					// second leg's angle sets the end point's offset.
					float angle = PointUtils.getAngleBetweenPoints(point1, point2);
					
					boolean reverseColors = getReverseColorsForDraw(angle);
					angle = getAngleForDraw(angle);
					
					float distance;
					if(reverseColors) {
						distance = (float)(middleColor-j)*(float)activeBrushWidth;
					} else {
						distance = (float)(j-middleColor)*(float)activeBrushWidth;
					}
					
					// The first point to use for the quadratic line
					PointF cpoint1;
					// Continuing from the stored end point joins this segment to the previous one
					// of the same stripe without a gap.
					if(activeColorPointArray[j] != null) {
						cpoint1 = activeColorPointArray[j];
					} else {
						cpoint1 = PointUtils.getPointDistanceFrom(point1, distance, angle);
					}
					
					// The second point to use for the quadratic line
					PointF cpoint2 = PointUtils.getPointDistanceFrom(point2, distance, angle);
					
					angle = PointUtils.getAngleBetweenPoints(point2, point3);
					
					reverseColors = getReverseColorsForDraw(angle);
					angle = getAngleForDraw(angle);
					
					if(reverseColors) {
						distance = (float)(middleColor-j)*(float)activeBrushWidth;
					} else {
						distance = (float)(j-middleColor)*(float)activeBrushWidth;
					}
					
					// This point goes into the active color point array for use on the next draw
					PointF cpoint3 = PointUtils.getPointDistanceFrom(point3, distance, angle);
					
					activeColorPointArray[j] = cpoint3;
					
					brushPaint.setColor(activeColorArray[j]);
					
					Path path = new Path();
					path.moveTo(cpoint1.x-offset, cpoint1.y-offset);
					path.quadTo(cpoint2.x-offset, cpoint2.y-offset, cpoint3.x-offset, cpoint3.y-offset);
					canvas.drawPath(path, brushPaint);
				}
			}
		}
	}
	
	private void drawPath(List<PointF> pointList, Canvas canvas, boolean offsetBorder) {
		int offset = 0;
		if(offsetBorder) {
			offset = activeBorderWidth;
		}
		
		int middleColor = activeColorArray.length/2;
		if(pointList != null) {
			brushPaint.setStyle(Paint.Style.STROKE);
			// Straight segments between consecutive points, each stripe offset as in
			// drawPathQuadratic and chained through activeColorPointArray.
			for(int i=1; i<pointList.size(); i++) {
				PointF startPoint = pointList.get(i-1);
				PointF endPoint = pointList.get(i);
				
				float angle = PointUtils.getAngleBetweenPoints(startPoint, endPoint);
				boolean reverseColors = getReverseColorsForDraw(angle);
				angle = getAngleForDraw(angle);
				
				for(int j=0; j<activeColorArray.length; j++) {
					
					if(Color.alpha(activeColorArray[j]) == 0) {
						continue;
					}
					
					float distance;
					if(reverseColors) {
						distance = (float)(middleColor-j)*(float)activeBrushWidth;
					} else {
						distance = (float)(j-middleColor)*(float)activeBrushWidth;
					}
					
					PointF colorStartPoint;
					if(activeColorPointArray[j] != null) {
						colorStartPoint = activeColorPointArray[j];
					} else {
						colorStartPoint = PointUtils.getPointDistanceFrom(startPoint, distance, angle);
					}
					PointF colorEndPoint = PointUtils.getPointDistanceFrom(endPoint, distance, angle);
					
					activeColorPointArray[j] = colorEndPoint;
					brushPaint.setColor(activeColorArray[j]);
					
					Path path = new Path();
					path.moveTo(colorStartPoint.x-offset, colorStartPoint.y-offset);
					path.lineTo(colorEndPoint.x-offset, colorEndPoint.y-offset);
					canvas.drawPath(path, brushPaint);
				}
			}
		}
	}

	/**
	 * Only the latest line can be undone: after undo the second layer is gone until another line
	 * is drawn.
	 */
	public boolean canUndo() {
		return doubleBufferedImage2 != null;
	}

	public void undoOrClear() {
		if(doubleBufferedImage2 != null) {
			undo();
		} else {
			clear();
		}
	}
	
	/**
	 * Removes the last recorded group along with the latest-line layer, keeping history and
	 * picture in step.
	 */
	public void undo() {
		if(doubleBufferedImage2 != null) {
			if(playbackOperationGroupList.size() > 0) {
				playbackOperationGroupList.remove(playbackOperationGroupList.size()-1);
			}
			doubleBufferedImage2.recycle(); 
			doubleBufferedImage2 = null;
			doubleBufferedCanvas2 = null;
			invalidate();
		}	
	}

	/**
	 * Drops the whole history and both layers; drawDrawing creates an empty buffer on the next
	 * draw.
	 */
	public void clear() {
		playbackOperationGroupList.clear();
		if(doubleBufferedImage != null) {
			doubleBufferedImage.recycle(); 
		}
		doubleBufferedImage = null;
		doubleBufferedCanvas = null;
		if(doubleBufferedImage2 != null) {
			doubleBufferedImage2.recycle(); 
		}
		doubleBufferedImage2 = null;
		doubleBufferedCanvas2 = null;
		invalidate();
	}
	
	private void stopBorderTimer() {
		borderColorChangeEnabled = false;
		if(borderRepaintTask != null) {
			taskHandler.removeCallbacks(borderRepaintTask);
			borderRepaintTask = null;
		}
	}
	
	/**
	 * Re-arms a single delayed repaintBorder; any pending one is removed first, so ticks never
	 * stack.
	 */
	private void startBorderTimer() {
		borderColorChangeEnabled = false;
		if(borderRepaintTask != null) {
			stopBorderTimer();
		}
		borderRepaintTask = new Runnable() {
	    	public void run() {
	    		  repaintBorder();	   		 
	    	}
	    };
	    taskHandler.postDelayed(borderRepaintTask, BORDER_COLOR_TRANSITION_RATE_MILLIS);
	}
	
	private int ensureInColorBounds(float rgb) {
		// Clamps to 0..255 and truncates: 270 gives 255, -5 gives 0, 12.7 gives 12.
		return (rgb < 0) ? 0 : ((rgb > 255) ? 255 : (int)rgb);
	}
	
	private void repaintBorder() {
		
		// While the menu is shown or animating no tick happens and the timer is not re-armed;
		// transitionFromMenuComplete restarts it.
		if(!transitioningFromMenu && !transitioningToMenu && !transitionedToMenu) {
			
			// A new source and target color are picked when the steps to the current target are
			// used up, or right after the color array changed.
			if(activeBorderColorTransition >= BORDER_COLOR_TRANSITION_COUNT || firstBorderColorChange) {
				
				activeBorderColorTransition = 0;
				
				if(firstBorderColorChange) {
					firstBorderColorChange = false;
				} else {
					if(activeBorderColorIndex >= activeColorArray.length-1) {
						activeBorderColorIndex = 0;
					} else {
						activeBorderColorIndex++;
					}
				}
				
				int activeBorderColor = activeColorArray[activeBorderColorIndex];
				// Fully transparent colors are skipped for the border, as they are for stripes.
				while(Color.alpha(activeBorderColor) == 0) {
					if(activeBorderColorIndex >= activeColorArray.length-1) {
						activeBorderColorIndex = 0;
					} else {
						activeBorderColorIndex++;
					}
					activeBorderColor = activeColorArray[activeBorderColorIndex];
				}
				
				int activeBorderColorRed = Color.red(activeBorderColor);
				int activeBorderColorGreen = Color.green(activeBorderColor);
				int activeBorderColorBlue = Color.blue(activeBorderColor);
				
				int nextBorderColorIndex;
				if(activeColorArray.length > activeBorderColorIndex+1) {
					nextBorderColorIndex = activeBorderColorIndex+1;
				} else {
					nextBorderColorIndex = 0;
				}
				int nextBorderColor = activeColorArray[nextBorderColorIndex];
				
				while(Color.alpha(nextBorderColor) == 0) {
					if(nextBorderColorIndex >= activeColorArray.length-1) {
						nextBorderColorIndex = 0;
					} else {
						nextBorderColorIndex++;
					}
					nextBorderColor = activeColorArray[nextBorderColorIndex];
				}
				
				int nextBorderColorRed = Color.red(nextBorderColor);
				int nextBorderColorGreen = Color.green(nextBorderColor);
				int nextBorderColorBlue = Color.blue(nextBorderColor);
				
				// Integer division by the step count; with one step each delta is the whole gap,
				// e.g. red 255 to 0 gives -255, so the tick lands exactly on the target.
				borderColorRedChange = (nextBorderColorRed - activeBorderColorRed) / BORDER_COLOR_TRANSITION_COUNT;
				borderColorGreenChange = (nextBorderColorGreen - activeBorderColorGreen) / BORDER_COLOR_TRANSITION_COUNT;
				borderColorBlueChange = (nextBorderColorBlue - activeBorderColorBlue) / BORDER_COLOR_TRANSITION_COUNT;
			}
			
			activeBorderColorTransition++;
			
			// The delta is added to the current border color, not the source color, so the border
			// reaches the target after BORDER_COLOR_TRANSITION_COUNT ticks.
			int borderColorRed = ensureInColorBounds(Color.red(borderColor) + borderColorRedChange);
			int borderColorGreen = ensureInColorBounds(Color.green(borderColor) + borderColorGreenChange);
			int borderColorBlue = ensureInColorBounds(Color.blue(borderColor) + borderColorBlueChange);
			
			borderColor = Color.argb(255, borderColorRed, borderColorGreen, borderColorBlue);
			borderColorChanged = true;
			
			updateBorderLayer();
			startBorderTimer();
		}
	}
	
	private void updateBorderLayer() {
		invalidate();
	}
	
	private void drawBorder(Canvas canvas, boolean ignoreTransition) {
		
		// ignoreTransition forces the normal width, which is used when exporting an image.
		int borderWidth = activeBorderWidth;
		if(!ignoreTransition && (transitionedToMenu || transitioningToMenu || transitioningFromMenu)) {
			borderWidth = transitionBorderWidth;
		}
		
		borderPaint.setColor(borderColor);
		
		// Four bars, top, right, bottom and left, each borderWidth thick along the full view edge.
		canvas.drawRect(new Rect(0, 0, getWidth(), borderWidth), borderPaint);
		canvas.drawRect(new Rect(getWidth()-borderWidth, 0, getWidth(), getHeight()), borderPaint);
		canvas.drawRect(new Rect(0, getHeight()-borderWidth, getWidth(), getHeight()), borderPaint);
		canvas.drawRect(new Rect(0, 0, borderWidth, getHeight()), borderPaint);
	}
	
	private void drawBorderLayer(Canvas canvas) {
		
		drawBorder(canvas, false);
		
		if(transitioningToMenu) {
			// The border grows until it reaches half the larger side, covering the view, then the
			// menu opens; each frame schedules the next through updateBorderLayer.
			if(transitionBorderWidth < Math.max(getWidth(), getHeight())/2) {
				transitionBorderWidth += menuTransitionBorderIncrement;
				
				// Quick animation
		        taskHandler.postDelayed(new Runnable() {
					public void run() {
						updateBorderLayer();
					}
				}, MENU_TRANSITION_RATE_MILLIS);
				
			} else {
				transitionToMenuComplete();
			}
		} else if(transitioningFromMenu) {
			// Shrinks back by the same step until it is at or below the normal width.
			if(transitionBorderWidth > activeBorderWidth) {
				transitionBorderWidth -= menuTransitionBorderIncrement;
				
				// Quick animation
		        taskHandler.postDelayed(new Runnable() {
					public void run() {
						updateBorderLayer();
					}
				}, MENU_TRANSITION_RATE_MILLIS);
				
			} else {
				transitionFromMenuComplete();
			}
		} else if(borderColorChangeEnabled && borderColorChanged) {
			borderColorChanged = false;
			startBorderTimer();
		}
	}
	
	public boolean isPlaybackRunning() {
		return playbackRunning;
	}
	
	/**
	 * Nothing to replay without recorded groups. Touches are ignored from here until
	 * resetAfterPlayback clears the flag on the UI thread.
	 */
	public void startPlayback() {
		if(playbackOperationGroupList.size() == 0) {
			return;
		}
		playbackRunning = true;
		playbackThread = new Thread(new Runnable() {
			public void run() {
				doPlayback();
			}
		});
		playbackThread.start();
	}
	
	public void stopPlayback() {
		if(playbackRunning) {
			playbackRunning = false;
		}
	}
	
	private void doPlayback() {

		try {
			
			stopBorderTimer();
			
			// The user's buffers move aside so the replay draws on a blank canvas, and the brush
			// is saved because the replay changes it group by group.
			synchronized(playbackLock) {
				playbackBrushColorArrayIndex = brushColorArrayIndex;
				playbackBrushWidth = activeBrushWidth;
				playbackBrushImageIndex = brushImageIndex;
				playbackBrushImageWidth = activeBrushWidth;
				playbackDrawSingleImage = drawSingleImage;
				playbackDoubleBufferedImage = doubleBufferedImage;
				playbackDoubleBufferedImage2 = doubleBufferedImage2;
				doubleBufferedImage = null;
				doubleBufferedCanvas = null;
				doubleBufferedImage2 = null;
				doubleBufferedCanvas2 = null;
			}
			
			repaintOnMainThread(true);
			
			Thread.sleep(PLAYBACK_INIT_WAIT_MILLIS);
				
			for(DrawingOperationGroup operationGroup : playbackOperationGroupList) {
				// Recorded waits are sped up fivefold and clamped: 300 ms plays as 60 ms, 800 ms
				// as 160 clamped to 100.
				int sleep = Math.round(operationGroup.getWaitMillis()/PLAYBACK_SPEED_FACTOR);
				
				if(sleep > PLAYBACK_MAX_WAIT_BETWEEN_GROUPS_MILLIS) {
					sleep = PLAYBACK_MAX_WAIT_BETWEEN_GROUPS_MILLIS;
				} else if(sleep < PLAYBACK_MIN_WAIT_BETWEEN_GROUPS_MILLIS) {
					sleep = PLAYBACK_MIN_WAIT_BETWEEN_GROUPS_MILLIS;
				}
				
				if(sleep > 0) {
					Thread.sleep(sleep);
				}
				
				synchronized(playbackLock) {
					// A group recorded with an image brush has a non-negative image index;
					// otherwise its color array is used.
					if(operationGroup.getBrushImageIndex() >= 0) {
						setBrushImageIndex(operationGroup.getBrushImageIndex());
						setBrushWidth(operationGroup.getBrushWidth());
						drawSingleImage = operationGroup.isDrawSingleImage();
					} else {
						setBrushColorArrayIndex(operationGroup.getBrushColorArrayIndex());
						setBrushWidth(operationGroup.getBrushWidth());
					}
					
					// Each group starts a fresh line, as startLine does for a touch.
					firstLinePointInMenuRange = false;
					currentLineFirstDraw = true;
					currentLineActive = true;
					
					clearActiveColorPointArray();
					activePointList.clear();
				}
				
				// pointIndex walks the group's flat point array; each operation takes its next
				// getNumPoints points, and indices past the end of the array are skipped.
				int pointIndex = 0;
				for(int i=0; i<operationGroup.getOperations().length; i++) {
					DrawingOperation operation = operationGroup.getOperations()[i];
					sleep = Math.round(operation.getWaitMillis()/PLAYBACK_SPEED_FACTOR);
					
					if(sleep > PLAYBACK_MAX_WAIT_BETWEEN_OPERATIONS_MILLIS) {
						sleep = PLAYBACK_MAX_WAIT_BETWEEN_OPERATIONS_MILLIS;
					} else if(sleep < PLAYBACK_MIN_WAIT_BETWEEN_OPERATIONS_MILLIS) {
						sleep = PLAYBACK_MIN_WAIT_BETWEEN_OPERATIONS_MILLIS;
					}
					
					if(sleep > 0) {
						Thread.sleep(sleep);
					}
					
					synchronized(playbackLock) {
						for(int j=0; j<operation.getNumPoints(); j++) {
							if(operationGroup.getPoints().length > pointIndex) {
								activePointList.add(operationGroup.getPoints()[pointIndex]);
							}
							pointIndex++;
						}
						
						// Mirrors the live flags: only the first operation is the line's first
						// draw, and the last one ends the line so drawDrawingPath finishes it.
						if(i > 0) {
							currentLineFirstDraw = false;
						}
						
						if(i == operationGroup.getOperations().length-1) {
							currentLineActive = false;
						}
					}

					// Checked after each operation so stopPlayback takes effect within one step;
					// the finally block still restores state.
					if(!playbackRunning) {
						return;
					}
				
					// Waits for the frame so each operation is drawn before the next is queued;
					// only the area around the pending points is invalidated.
					repaintOnMainThread(true, getBoundingRect(activePointList));
				}
			}
		} catch(InterruptedException e) {}
		finally {
			// Runs on every exit, including stop and interruption; the border timer is restarted
			// because it was stopped at the start.
			resetAfterPlayback();
			startBorderTimer();
		}
	}
	
	private void repaintOnMainThread(boolean wait) throws InterruptedException {
		repaintOnMainThread(wait, null);
	}
	
	private void repaintOnMainThread(boolean wait, final Rect dirtyRect) throws InterruptedException {

		// The flag is cleared before posting so only a draw after this request counts; the loop
		// then sleeps in 2 ms steps until onDraw sets it.
		playbackOnDrawComplete = false;
		parent.runOnUiThread(new Runnable() {
			public void run() {
				if(dirtyRect == null) {
					invalidate();
				} else {
					invalidate(dirtyRect);
				}
				
			}
		});
		
		if(wait) {
			while(!playbackOnDrawComplete) {
				try {
					Thread.sleep(PLAYBACK_WAIT_FOR_DRAW_MILLIS);
				}
				catch(Exception e) {}
			}	
		}
		playbackOnDrawComplete = false;
	}
	
	/**
	 * All restoration runs on the UI thread so it does not race with onDraw; the user's buffers
	 * and brush replace those used by the replay.
	 */
	private void resetAfterPlayback() {
		parent.runOnUiThread(new Runnable() {
			public void run() {
				playbackRunning = false;
				playbackActiveOperationPointList.clear();
				playbackActiveOperationList.clear();
				
				firstLinePointInMenuRange = false;
				currentLineFirstDraw = true;
				currentLineActive = false;
				
				clearActiveColorPointArray();
				activePointList.clear();
				
				drawSingleImage = playbackDrawSingleImage;
				if(playbackBrushImageIndex >= 0) {
					setBrushImageIndex(playbackBrushImageIndex);
					setBrushWidth(playbackBrushImageWidth);
				} else {
					setBrushColorArrayIndex(playbackBrushColorArrayIndex);
					setBrushWidth(playbackBrushWidth);
				}
				doubleBufferedImage = playbackDoubleBufferedImage;
				// New canvases wrap the restored bitmaps, since the canvas fields were nulled when
				// playback began.
				doubleBufferedCanvas = new Canvas(doubleBufferedImage);
				doubleBufferedImage2 = playbackDoubleBufferedImage2;
				if(doubleBufferedImage2 != null) {
					doubleBufferedCanvas2 = new Canvas(doubleBufferedImage2);
				}
				playbackDoubleBufferedImage = null;
				playbackDoubleBufferedImage2 = null;
				
				invalidate();
			}
		});
	}
	
	private void addDrawingOperationPoint(PointF point) {
		playbackActiveOperationPointList.add(point);
	}
	
	/**
	 * The first operation of a line gets a wait of 0; later ones get the time since the previous
	 * operation.
	 */
	private void addDrawingOperation(int numPoints) {
		int waitMillis = 0;
		if(playbackActiveOperationList.size() > 0) {
			waitMillis = (int)(System.currentTimeMillis()-lastActiveOperationTimeMillis);
		}
		lastActiveOperationTimeMillis = System.currentTimeMillis();
		playbackActiveOperationList.add(new DrawingOperation(waitMillis, numPoints));
	}
	
	/**
	 * Seals the recorded operations and points into one group with the brush in use, an image
	 * brush taking precedence, then resets the per-line lists. The first group in the history gets
	 * a wait of 0.
	 */
	private void addDrawingOperationGroup() {
		int waitMillis = 0;
		if(playbackOperationGroupList.size() > 0) {
			waitMillis = (int)(System.currentTimeMillis()-lastOperationGroupTimeMillis);
		}
		lastOperationGroupTimeMillis = System.currentTimeMillis();
		
		DrawingOperationGroup operationGroup;
		if(activeBrushImage == null) {
			operationGroup = new DrawingOperationGroup(waitMillis, 
					playbackActiveOperationList.toArray(new DrawingOperation[0]), 
					playbackActiveOperationPointList.toArray(new PointF[0]),
					brushColorArrayIndex,
					activeBrushWidth);
		} else {
			operationGroup = new DrawingOperationGroup(waitMillis, 
					playbackActiveOperationList.toArray(new DrawingOperation[0]), 
					playbackActiveOperationPointList.toArray(new PointF[0]),
					brushImageIndex,
					activeBrushWidth, drawSingleImage);
		}

		playbackOperationGroupList.add(operationGroup);
		
		playbackActiveOperationList.clear();
		playbackActiveOperationPointList.clear();
	}
	
	/**
	 * Stops the border cycle and starts the growth animation from the normal border width.
	 */
	private void transitionToMenuStart() {
		stopBorderTimer();
		transitioningToMenu = true;
		transitionedToMenu = false;
		transitionBorderWidth = activeBorderWidth;
		transitioningFromMenu = false;
		updateBorderLayer();
	}
	
	private void transitionToMenuComplete() {
		
		transitioningToMenu = false;
		transitionedToMenu = true;

		// The view is rendered with background and border, then scaled down when either side
		// exceeds MAX_IMAGE_SIZE before it is handed to the parent.
		Bitmap image = getDrawingImageInPortraitOrientation();
		if(image.getWidth() > MAX_IMAGE_SIZE || image.getHeight() > MAX_IMAGE_SIZE) {
			image = ImageUtils.resizeImage(image, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
		}
		
		parent.showMenuOrShare(image);
	}
	
	/**
	 * Acts only when the menu is fully shown; the shrink animation then runs in drawBorderLayer.
	 */
	public void transitionFromMenuStart() {
		if(transitionedToMenu) {
			transitioningFromMenu = true;
			transitioningToMenu = false;
			updateBorderLayer();
		}
	}
	
	private void transitionFromMenuComplete() {
		transitioningFromMenu = false;
		transitionedToMenu = false;
		invalidate();
		startBorderTimer();
	}
	
	public Bitmap getDrawingImageInPortraitOrientation() {
		return getDrawingImageInPortraitOrientation(false, false, false);
	}
	
	public Bitmap getDrawingImageInPortraitOrientation(boolean noBackgroundColor, boolean noBorder, boolean noBackgroundPhoto) {
		// Renders at full view size in the same layer order as drawDrawing; each flag omits one
		// layer, e.g. (true, true, true) yields only the strokes on transparent pixels.
		Bitmap image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas imageCanvas = new Canvas(image);
		
		if(!noBackgroundColor) {
			imageCanvas.drawColor(backgroundColor);
		}
		
		if(!noBackgroundPhoto && backgroundPhoto != null) {
			imageCanvas.drawBitmap(backgroundPhoto, null, backgroundPhotoRect, canvasPaint);
		}
		
		imageCanvas.drawBitmap(doubleBufferedImage, activeBorderWidth, activeBorderWidth, canvasPaint);
		if(doubleBufferedImage2 != null) {
			imageCanvas.drawBitmap(doubleBufferedImage2, activeBorderWidth, activeBorderWidth, canvasPaint);
		}
		
		if(!noBorder) {
			drawBorder(imageCanvas, true);
		}
		
		return image;
	}
	
	private void stopMenuTimer() {
		if(menuLaunchTask != null) {
			taskHandler.removeCallbacks(menuLaunchTask);
			menuLaunchTask = null;
		}
	}
	
	/**
	 * Any pending launch is replaced, so the 1 second wait restarts from the latest press.
	 */
	private void startMenuTimer() {
		if(menuLaunchTask != null) {
			stopMenuTimer();
		}
		menuLaunchTask = new Runnable() {
	    	public void run() {
	    		  showMenu();	   		 
	    	}
	    };
	    taskHandler.postDelayed(menuLaunchTask, MENU_LAUNCH_WAIT_MILLIS);
	}
	
	/**
	 * Drops the current line without drawing it, then starts the border growth that ends in
	 * showMenuOrShare.
	 */
	public void showMenu() {
		currentLineActive = false;
		currentLineFirstDraw = false;
		firstLinePoint = new PointF(0, 0);
		firstLinePointInMenuRange = false;
		menuLaunchTask = null;
		previousPointList.clear();
		activePointList.clear();
		invalidate();
		transitionToMenuStart();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches are consumed but ignored during playback.
		if(playbackRunning) {
			return true;
		}
		
		PointF[] points = new PointF[event.getPointerCount()];
        for(int i=0; i<event.getPointerCount(); i++) {
        	points[i] = new PointF(event.getX(i),event.getY(i));
        }

        // Masking strips the pointer index bits so events from any pointer match
        // ACTION_POINTER_DOWN.
        int actionCode = event.getAction() & MotionEvent.ACTION_MASK;

        switch (actionCode) {
        
        	case MotionEvent.ACTION_DOWN:
        		// A first finger only records its points; the line starts when the 20 ms wait ends
        		// or when a move or lift cuts the wait short.
        		touchDownPoints = points;
        		startMultiTouchTimer();
        		break;
        		
        	case MotionEvent.ACTION_POINTER_DOWN:
        		// A second finger cancels the pending single-finger start without using the stored
        		// points.
        		stopMultiTouchTimer(false);
        		touchesBegan(points);
        		break;
        		
        	case MotionEvent.ACTION_MOVE:
        		stopMultiTouchTimer(true); 
        		touchesMoved(points);
        		break;
       
            case MotionEvent.ACTION_UP:
        		stopMultiTouchTimer(true);
        		touchesEnded();
        		break;
        }
						
		return true;
	}
	
	/**
	 * With startLine true, a still pending wait becomes an immediate line start with the stored
	 * down points; when no wait is pending nothing happens.
	 */
	private void stopMultiTouchTimer(boolean startLine) {
		if(multiTouchTask != null) {
			taskHandler.removeCallbacks(multiTouchTask);
			PointF[] points = null;
			if(touchDownPoints != null) {
				points = touchDownPoints.clone();
			}
			multiTouchTask = null;
			touchDownPoints = null;
			if(startLine && points != null) {
				touchesBegan(points);
			}
		}
	}
	
	private void startMultiTouchTimer() {
		if(multiTouchTask != null) {
			stopMultiTouchTimer(false);
		}
		multiTouchTask = new Runnable() {
	    	public void run() {
				// Cloned before clearing so touchesBegan works on its own copy.
				PointF[] points = touchDownPoints.clone();
				touchDownPoints = null;
				touchesBegan(points);	   		 
	    	}
	    };
	    taskHandler.postDelayed(multiTouchTask, MULTI_TOUCH_WAIT_MILLIS);
	}
	
	private void touchesBegan(PointF[] touches) {
		
		if(transitionedToMenu || transitioningToMenu || transitioningFromMenu) {
			return;
		}
		
		// One finger starts a line and the menu wait; a press that stays within range for a second
		// opens the menu.
		if(touches.length == 1) {
			startLine(touches);
			startMenuTimer();
		} else if(touches.length == 2) { // Start a new line only
			startLine(touches);
			endLine();
		}
	}
	
	private void touchesMoved(PointF[] touches) {
		if(touches.length == 1 && currentLineActive) {
			continueLine(touches);
		} else if(touches.length == 2) { // Start a new line only	
			startLine(touches);
			endLine();
		}
	}
	
	private void touchesEnded() {
		endLine();
	}
	
	private void startLine(PointF[] touches) {
		stopMenuTimer();
		currentLineActive = true;
		currentLineFirstDraw = true;
		// firstLinePointInMenuRange starts true and is cleared once a touch moves far enough from
		// the first point.
		lastLinePoint = new PointF(-1, -1);
		firstLinePoint = new PointF(-1, -1);
		firstLinePointInMenuRange = true;
		
		clearActiveColorPointArray();
		activePointList.clear();
		continueLine(touches, true);
		
		// The first point is added with invalidation suppressed, so this call covers it.
		invalidate(getBoundingRect(activePointList));
	}
	
	private void continueLine(PointF[] touches) {
		continueLine(touches, false);
	}
	
	private void continueLine(PointF[] touches, boolean ignoreInvalidate) {
		if(currentLineActive) {

			boolean wasFirstLinePointInMenuRange = firstLinePointInMenuRange;
			boolean addedTouch = false;
			
			if(touches != null) {
				for(PointF point : touches) {
					
					boolean shouldAddTouch = false;
					
					if(firstLinePoint.x < 0) { // Initial point
						shouldAddTouch = true;
						firstLinePoint = point;
					} else {
						
						// With an image brush and overlap disabled, a point is added only when its
						// image rect does not intersect the last one; otherwise points must be at
						// least 8 px apart, so a move from (0,0) to (5,5), about 7.1 px, is
						// dropped.
						if(activeBrushImage != null && multiImageOverlapDisabled) {
							RectF lastLineRect = getDrawImageRect(lastLinePoint);
							RectF lineRect = getDrawImageRect(point);
							if(lastLineRect.intersect(lineRect)) {
								shouldAddTouch = false;
							} else {
								shouldAddTouch = true;
							}
						} else {
							if(PointUtils.getDistanceBetweenPoints(point, lastLinePoint) >= DRAW_MIN_PIXELS_BETWEEN_POINTS) {
								shouldAddTouch = true;
							}
						}
					}
				
					if(shouldAddTouch) {
						addedTouch = true;
						lastLinePoint = point;
						activePointList.add(point);
					}
					
					// Leaving a 20 px radius around the first point ends the menu range and
					// cancels the menu wait for this line.
					if(PointUtils.getDistanceBetweenPoints(point, firstLinePoint) >= MENU_MAX_DISTANCE_BETWEEN_POINTS) {
						firstLinePointInMenuRange = false;
						stopMenuTimer();
					}
				}
			}

			if(addedTouch && !firstLinePointInMenuRange && !ignoreInvalidate) {
				
				// First point must not be in the menu swipe range, otherwise the line
				// is never actually drawn
				
				if(audioPlayer != null && !audioPlaying && (wasFirstLinePointInMenuRange || !audioPlayOnStartOnly)) {
					// Sound starts when the line first leaves menu range, or on any added point
					// when not start-only; audioPlaying keeps it from restarting while it plays.
					audioPlaying = true;
					audioPlayer.start();
				}
				
				invalidate(getBoundingRect(activePointList));
			}
		}
	}
	
	private void endLine() {
		stopMenuTimer();
		// A line that never left menu range is a tap; a one-point tap while sound is playing
		// rewinds it through stop and prepare, and the sound then starts again.
		if(firstLinePointInMenuRange && audioPlayer != null) {
			if(activePointList.size() == 1 && audioPlaying) {
				audioPlayer.stop();
				try {
					audioPlayer.prepare();
				}
				catch(Exception e) {}
				finally {
					audioPlaying = false;
				}
			}
			if(!audioPlaying) {
				audioPlaying = true;
				audioPlayer.start();
			}
		}
		currentLineActive = false;
		invalidate();
	}
	
	private Rect getBoundingRect(List<PointF> points) {
		return (activeBrushImage != null) ? getBoundingRectForImage(points) : getBoundingRectForPath(points);
	}
	
	private Rect getBoundingRectForPath(List<PointF> points) {
		
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		
		// Padding covers every stripe plus the blur: width 10 with 3 colors gives 10*4+10 = 50 px
		// on each side.
		int brushOffset = activeBrushWidth * (activeColorArray.length + 1) + 10;
		
		for(PointF point : points) {
			// A single point gets a square reaching the padding out from it on each side.
			if(points.size() == 1) {
				minX = (int) Math.floor(point.x - brushOffset); 
				maxX = (int) Math.ceil(point.x + brushOffset);
				minY = (int) Math.floor(point.y - brushOffset);
				maxY = (int) Math.ceil(point.y + brushOffset);
			} else {
				if((point.x - brushOffset) < minX) {
					minX = (int) Math.floor(point.x - brushOffset); 
				}
				if((point.x + brushOffset) > maxX) {
					maxX = (int) Math.ceil(point.x + brushOffset);
				}
				if((point.y - brushOffset) < minY) {
					minY = (int) Math.floor(point.y - brushOffset);
				}
				if((point.y + brushOffset) > maxY) {
					maxY = (int) Math.ceil(point.y + brushOffset);
				}
			}
		}
		
		return new Rect(minX, minY, maxX, maxY);
	}
	
	private Rect getBoundingRectForImage(List<PointF> newPoints) {
		
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		
		// Previous points are included so images removed in single-image mode are repainted too;
		// the padding is a full brush size plus the border on each side.
		if(previousPointList != null) {
			for(PointF point : previousPointList) {
				if(point.x - activeBrushWidth - activeBorderWidth < minX) {
					minX = (int) Math.floor(point.x - activeBrushWidth - activeBorderWidth); 
				}
				if(point.y - activeBrushHeight - activeBorderWidth < minY) {
					minY = (int) Math.floor(point.y - activeBrushHeight - activeBorderWidth);
				}
				if(point.x + activeBrushWidth + activeBorderWidth > maxX) {
					maxX = (int) Math.ceil(point.x + activeBrushWidth + activeBorderWidth);
				}
				if(point.y + activeBrushHeight + activeBorderWidth > maxY) {
					maxY = (int) Math.ceil(point.y + activeBrushHeight + activeBorderWidth);
				}
			}
		}
		
		for(PointF point : newPoints) {
			if(point.x - activeBrushWidth - activeBorderWidth < minX) {
				minX = (int) Math.floor(point.x - activeBrushWidth - activeBorderWidth); 
			}
			if(point.y - activeBrushHeight - activeBorderWidth < minY) {
				minY = (int) Math.floor(point.y - activeBrushHeight - activeBorderWidth);
			}
			if(point.x + activeBrushWidth + activeBorderWidth > maxX) {
				maxX = (int) Math.ceil(point.x + activeBrushWidth + activeBorderWidth);
			}
			if(point.y + activeBrushHeight + activeBorderWidth > maxY) {
				maxY = (int) Math.ceil(point.y + activeBrushHeight + activeBorderWidth);
			}
		}
		
		return new Rect(minX, minY, maxX, maxY);
	}
	
	private void initAudioPlayer() {
		if(audioPlayerResource != NULL_AUDIO_RESOURCE) {
			try {
				audioPlayer = MediaPlayer.create(parent, audioPlayerResource);
				// The completion listener clears audioPlaying so later lines can start the sound
				// again.
				audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						audioPlaying = false;
					}
				});
			}
			catch(Exception e) {}
		}
	}
	
	private void destroyAudioPlayer() {
		if(audioPlayer != null) {
			// stop is called only while playing; release then frees the player, and the field is
			// cleared even if release throws.
			if(audioPlaying) {
				audioPlayer.stop();
				audioPlaying = false;
			}
			try {
				audioPlayer.release();
			}
			catch(Exception e) {
			}
			finally {
				audioPlayer = null;
			}
		}
	}
}
