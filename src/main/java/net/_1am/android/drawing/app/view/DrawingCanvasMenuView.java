/*
 * Builds the drawing toolbar from an inflated layout and wires each button either to cycle a brush
 * or background setting or to trigger an action on the parent activity or its canvas. init() must
 * run after construction. It fills the per-setting icon arrays first, because initButtons() hides
 * any picker whose array is null or empty. It then copies the canvas's current values back into
 * the index fields and button icons. Each cycling button keeps an index field that onClick
 * advances with wrap-around and hands to a setter; the setter pushes the matching value to the
 * canvas and swaps the button's icon. While playback runs, onClick ignores every button except
 * playback.
 */
package net._1am.android.drawing.app.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import net._1am.android.drawing.app.DrawingAppActivity;
import net._1am.android.drawing.app.R;

/**
 * This is essentially the toolbar
 *
 */
public class DrawingCanvasMenuView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Owning activity. It supplies the canvas and the width, color and brush-image arrays that the
	 * setters index into. destroy() sets it to null.
	 */
	private DrawingAppActivity parent;
	/**
	 * Value returned by inflating R.layout.toolbar with this view as root. Every button lookup
	 * searches under it.
	 */
	private View view;
	
	/**
	 * Icon resource ids, one array per setting, indexed by the matching index field below. A null
	 * or empty array makes initButtons() hide that setting's button.
	 */
	private int[] brushColorImageResources;
	private int[] brushColorSizeImageResources;
	private int[] brushImageSizeImageResources;
	private int[] backgroundColorImageResources;
	
	private ImageButton colorButton;
	private ImageButton colorSizeButton;
	private ImageButton brushButton;
	private ImageButton brushSizeButton;
	private ImageButton bgcolorButton;
	
	/**
	 * Current position in each setting's cycle. These start at 0 until init() loads them from the
	 * canvas.
	 */
	private int colorIndex;
	private int colorSizeIndex;
	private int imageIndex;
	private int imageSizeIndex;
	private int bgcolorIndex;
	
	private ImageButton playbackButton;
	private ImageButton undoButton;
	private ImageButton clearButton;
	private ImageButton settingsButton;
	private ImageButton fullscreenButton;
	
	/**
	 * Only inflates the layout. Button fields stay null until init() looks them up.
	 */
	public DrawingCanvasMenuView(DrawingAppActivity parent) {
		super(parent, null);
		this.parent = parent;
		LayoutInflater layoutInflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.view = layoutInflater.inflate(R.layout.toolbar, this);
	}
	
	/**
	 * The order matters: initButtons() reads the resource arrays, and
	 * loadSettingsFromDrawingCanvasView() calls setters that use the button fields set by
	 * initButtons().
	 */
	public void init() {
		initImageResources();
		initButtons();
		loadSettingsFromDrawingCanvasView();
	}
	
	/**
	 * Initialize all the asset resource id's.  Called from init()
	 */
	protected void initImageResources() {
		// Each getter is protected and may be overridden. The lengths it returns bound the cycles
		// in onClick.
		this.brushColorImageResources = this.getBrushColorImageResources();
		this.brushColorSizeImageResources = this.getBrushColorSizeImageResources();
		this.brushImageSizeImageResources = this.getBrushImageSizeImageResources();
		this.backgroundColorImageResources = this.getBackgroundColorImageResources();
	}
	
	/**
	 * Initialize all the button views
	 */
	protected void initButtons() {
		// A button absent from the layout comes back null and gets no listener.
		this.fullscreenButton = this.getFullscreenButton();
		if (this.fullscreenButton != null) this.fullscreenButton.setOnClickListener(this);
		
		this.colorButton = this.getBrushColorButton();
		if (this.colorButton != null) {
			// The color picker shows only when path drawing is on and at least one color icon
			// exists. Otherwise it is set to GONE, so it takes no space in the toolbar.
			if (parent.isPathDrawingEnabled() && this.brushColorImageResources != null && this.brushColorImageResources.length > 0) 
				this.colorButton.setOnClickListener(this);
			else
				this.colorButton.setVisibility(View.GONE);
		}
		
		this.colorSizeButton = this.getBrushColorSizeButton();
		if (this.colorSizeButton != null) {
			if (parent.isPathDrawingEnabled() && this.brushColorSizeImageResources != null && this.brushColorSizeImageResources.length > 0) 
				this.colorSizeButton.setOnClickListener(this);
			else
				this.colorSizeButton.setVisibility(View.GONE);
		}
		
		// The brush-image button needs no icon array, because its picture is the brush bitmap
		// itself, set in setImageIndex(). The transparent background and adjustViewBounds let that
		// bitmap show at its own aspect ratio.
		this.brushButton = this.getBrushImageButton();
		if (this.brushButton != null) {
			if (parent.isImageDrawingEnabled()) {
				this.brushButton.setBackgroundColor(Color.TRANSPARENT);
				this.brushButton.setAdjustViewBounds(true);
				this.brushButton.setOnClickListener(this);
			}
			else
				this.brushButton.setVisibility(View.GONE);
		}
		
		this.brushSizeButton = this.getBrushImageSizeButton();
		if (this.brushSizeButton != null) {
			if (parent.isImageDrawingEnabled() && this.brushImageSizeImageResources != null && this.brushImageSizeImageResources.length > 0) 
				this.brushSizeButton.setOnClickListener(this);
			else
				this.brushSizeButton.setVisibility(View.GONE);
		}
		
		// Unlike the brush buttons, the background color button does not depend on either drawing
		// mode, only on having icons.
		this.bgcolorButton = this.getBackgroundColorButton();
		if (this.bgcolorButton != null) {
			if (this.backgroundColorImageResources != null && this.backgroundColorImageResources.length != 0) 
				this.bgcolorButton.setOnClickListener(this);
			else
				this.bgcolorButton.setVisibility(View.GONE);
		}
		
		// The four action buttons are wired whenever they are present, whatever the drawing mode.
		this.playbackButton = this.getPlaybackButton();
		if (this.playbackButton != null) this.playbackButton.setOnClickListener(this);
		
		this.undoButton = this.getUndoButton();
		if (this.undoButton != null) this.undoButton.setOnClickListener(this);
		
		this.clearButton = this.getClearButton();
		if (this.clearButton != null) this.clearButton.setOnClickListener(this);
		
		this.settingsButton = this.getSettingsButton();
		if (this.settingsButton != null) this.settingsButton.setOnClickListener(this);
	}

	/**
	 * Get brush colors.
	 * 
	 * @return
	 */
	protected int[] getBrushColorImageResources() {
		// The position here must line up with the canvas's brush color array, since
		// setColorIndex() passes the same index to setBrushColorArrayIndex(). With two entries the
		// color button alternates 0, 1, 0, 1.
		return new int[] {
				R.drawable.brush_color_black, 
				R.drawable.brush_color_white
			};
	}
	
	/**
	 * Get brush color sizes.  Should be equal in length to DrawingAppActivity.getBrushColorWidths()
	 * 
	 * @return
	 */
	protected int[] getBrushColorSizeImageResources() {
		// setColorSizeIndex() indexes parent.getBrushColorWidths() with the same index as this
		// array. So this length caps the size cycle in onClick.
		return new int[] {
				R.drawable.brush_size_2, 
				R.drawable.brush_size_3,
				R.drawable.brush_size_4,
				R.drawable.brush_size_5
			};
	}
	
	/**
	 * Get the brush image sizes
	 * 
	 * @return
	 */
	protected int[] getBrushImageSizeImageResources() {
		// Returns null when image drawing is off. initButtons() treats null like an empty set and
		// hides the size button.
		return parent.isImageDrawingEnabled() ? 
				new int[] {
				R.drawable.brush_size_1, 
				R.drawable.brush_size_2, 
				R.drawable.brush_size_3,
				R.drawable.brush_size_4,
				R.drawable.brush_size_5,
				R.drawable.brush_size_6,
				 } 
				 : null;
	}
	
	/**
	 * Get the background colors.  Should be equal to the length of DrawingAppActivity.getBackgroundColors()
	 * 
	 * @return
	 */
	protected int[] getBackgroundColorImageResources() {
		// The background button cycles through these, and index i here also selects
		// parent.getBackgroundColors()[i].
		return new int[] {
				R.drawable.brush_color_black, 
				R.drawable.brush_color_white
			};
	}
	
	/**
	 * The fullscreen button is designed to hide the toolbar.
	 * 
	 * @return
	 */
	protected ImageButton getFullscreenButton() {
		// Each lookup casts the found view to ImageButton. An id absent from the layout yields
		// null.
		return (ImageButton) this.view.findViewById(R.id.toolbarFullscreenButton);
	}
	
	/**
	 * Switch foreground brush color
	 * 
	 * @return
	 */
	protected ImageButton getBrushColorButton() {
		return (ImageButton) this.view.findViewById(R.id.toolbarBrushColorButton);
	}
	
	/**
	 * Switch brush size
	 * 
	 * @return
	 */
	protected ImageButton getBrushColorSizeButton() {
		return (ImageButton) this.view.findViewById(R.id.toolbarBrushColorSizeButton);
	}
	
	/**
	 * Switch brush image
	 * 
	 * @return
	 */
	protected ImageButton getBrushImageButton() {
		return (ImageButton) this.view.findViewById(R.id.toolbarBrushImageButton);
	}
	
	/**
	 * Switch brush image size
	 * 
	 * @return
	 */
	protected ImageButton getBrushImageSizeButton() {
		return (ImageButton) this.view.findViewById(R.id.toolbarBrushImageSizeButton);
	}
	
	/**
	 * Background color switcher
	 * 
	 * @return
	 */
	protected ImageButton getBackgroundColorButton() {
		return (ImageButton) this.view.findViewById(R.id.toolbarBackgroundColorButton);
	}
		
	/**
	 * Playback drawing button
	 * 
	 * @return
	 */
	protected ImageButton getPlaybackButton() {
		return (ImageButton) this.view.findViewById(R.id.toolbarPlaybackButton);
	}
	
	/**
	 * Undo a single drawing action
	 * 
	 * @return
	 */
	protected ImageButton getUndoButton() {
		return (ImageButton) this.view.findViewById(R.id.toolbarUndoButton);
	}
	
	/**
	 * Clear the drawing
	 * 
	 * @return
	 */
	protected ImageButton getClearButton() {
		return (ImageButton) this.view.findViewById(R.id.toolbarClearButton);
	}
	
	/**
	 * Show the main menu
	 * 
	 * @return
	 */
	protected ImageButton getSettingsButton() {
		return (ImageButton) this.view.findViewById(R.id.toolbarSettingsButton);
	}
	
	/**
	 * React to button clicks
	 */
	@Override
	public void onClick(View v) {
		
		// During playback, only the playback button responds, and it stops playback; taps on other
		// buttons are dropped.
		if (parent.getDrawingCanvasView().isPlaybackRunning()) {
			if (v == playbackButton) parent.getDrawingCanvasView().stopPlayback();
		}
		else {
			if (v == fullscreenButton) {
				parent.hideDrawingToolbar(true);
			}
			else if (v == colorButton) {
				// Wrap-around cycle: at or past the last index, go back to 0, else step by one.
				// With four size icons, taps give 1, 2, 3, 0, 1.
				if (colorIndex >= this.brushColorImageResources.length - 1) setColorIndex(0);
				else setColorIndex(colorIndex + 1);
			}
			else if (v == colorSizeButton) {
				if (colorSizeIndex >= this.brushColorSizeImageResources.length - 1) setColorSizeIndex(0);
				else setColorSizeIndex(colorSizeIndex + 1);
			}
			else if (v == brushButton) {
				// Unlike the other cycles, this one takes its length from the activity's bitmap
				// array, not from an icon array.
				if (imageIndex >= parent.getBrushImages().length - 1) setImageIndex(0);
				else setImageIndex(imageIndex + 1);
			}
			else if (v == brushSizeButton) {
				if (imageSizeIndex >= this.brushImageSizeImageResources.length - 1) setImageSizeIndex(0);
				else setImageSizeIndex(imageSizeIndex + 1);
			}
			else if (v == bgcolorButton) {
				if (bgcolorIndex >= this.backgroundColorImageResources.length - 1) setBgcolorIndex(0);
				else setBgcolorIndex(bgcolorIndex + 1);
			}		
			else if (v == playbackButton) {
				parent.getDrawingCanvasView().startPlayback();
			}
			else if (v == undoButton) {
				parent.getDrawingCanvasView().undo();
			}
			else if (v == clearButton) {
				// Clearing goes through the activity's confirmClear() instead of calling the
				// canvas directly.
				parent.confirmClear();
			}
			else if (v == settingsButton) {
				parent.showMenuFromToolbar();
			}
		}
	}
	
	/**
	 * Set the index of the paintbrush color array to use
	 * 
	 * @param index
	 */
	protected void setColorIndex(int index) {
		// Stores the index and sends it to the canvas first. The icon changes only when the index
		// falls inside the icon array.
		this.colorIndex = index;
		parent.getDrawingCanvasView().setBrushColorArrayIndex(index);
		
		if (this.brushColorImageResources != null && this.brushColorImageResources.length > index) {
			this.colorButton.setBackgroundResource(this.brushColorImageResources[index]);
		}
	}
	
	/**
	 * Set the index for the color size array to use
	 * 
	 * @param index
	 */
	protected void setColorSizeIndex(int index) {
		this.colorSizeIndex = index;
		// Turns the index into a width through parent.getBrushColorWidths(), so the canvas
		// receives the width, not the index.
		parent.getDrawingCanvasView().setBrushWidth(parent.getBrushColorWidths()[index]);
		
		if (this.brushColorSizeImageResources != null && this.brushColorSizeImageResources.length > index) {
			this.colorSizeButton.setBackgroundResource(this.brushColorSizeImageResources[index]);
		}
	}
	
	/**
	 * Set the index for the brush image array to use
	 * 
	 * @param index
	 */
	protected void setImageIndex(int index) {
		this.imageIndex = index;
		parent.getDrawingCanvasView().setBrushImageIndex(index);

		// The button's picture is the selected brush bitmap itself, and it is updated only in
		// image drawing mode.
		if (parent.isImageDrawingEnabled()) {
			this.brushButton.setImageBitmap(parent.getBrushImages()[index]);
		}
	}
	
	/**
	 * Set the index for the brush image size array to use
	 * 
	 * @param index
	 */
	protected void setImageSizeIndex(int index) {
		this.imageSizeIndex = index;
		// This shares the canvas's single brush width with setColorSizeIndex(), so whichever of
		// the two runs last decides the width.
		parent.getDrawingCanvasView().setBrushWidth(parent.getBrushImageWidths()[index]);
		
		if (this.brushImageSizeImageResources != null && this.brushImageSizeImageResources.length > index) {
			this.brushSizeButton.setBackgroundResource(this.brushImageSizeImageResources[index]);
		}
	}
	
	/**
	 * Set the background color index
	 * 
	 * @param index
	 */
	protected void setBgcolorIndex(int index) {
		this.bgcolorIndex = index;
		// The canvas receives the actual color from parent.getBackgroundColors(). The icon array
		// only drives the button image.
		parent.getDrawingCanvasView().setBackgroundColor(parent.getBackgroundColors()[index]);
		
		if (this.backgroundColorImageResources != null && this.backgroundColorImageResources.length > index) {
			this.bgcolorButton.setBackgroundResource(this.backgroundColorImageResources[index]);
		}
	}
	
	/**
	 * Load the current settings from the DrawingCanvasView to the button imageViews
	 */
	public void loadSettingsFromDrawingCanvasView() {
		// Maps canvas state back to indices by linear search. Each search defaults to index 0 when
		// nothing matches. For example, widths {2, 3, 4, 5} with a canvas width of 4 give index 2,
		// while a width of 7 gives 0.
		int tempIndex = 0;
		int brushWidth = parent.getDrawingCanvasView().getBrushWidth();
		if (parent.isPathDrawingEnabled()) {
			// The color index is read straight from the canvas, with no search.
			setColorIndex(parent.getDrawingCanvasView().getBrushColorArrayIndex());
			
			for (int i = 0; i < parent.getBrushColorWidths().length; i++) {
				if (parent.getBrushColorWidths()[i] == brushWidth) {
					tempIndex = i;
					break;
				}
			}
			setColorSizeIndex(tempIndex);
		}
		
		if (parent.isImageDrawingEnabled()) {
			
			tempIndex = 0;
			for (int i = 0; i < parent.getBrushImages().length; i++) {
				// Brush images are matched with equals() against the canvas's current bitmap, and
				// the first match wins.
				if (parent.getBrushImages()[i].equals(parent.getDrawingCanvasView().getBrushImage())) {
					tempIndex = i;
					break;
				}
			}
			setImageIndex(tempIndex);
			
			// When both modes are on, setColorSizeIndex() has already written a width to the
			// canvas, so the match is against the width read before it. The image width is set
			// last and stays on the canvas.
			tempIndex = 0;
			for (int i = 0; i < parent.getBrushImageWidths().length; i++) {
				if (parent.getBrushImageWidths()[i] == brushWidth) {
					tempIndex = i;
					break;
				}
			}
			setImageSizeIndex(tempIndex);	
		}
		
		// The background is synced in every mode. The first equal color wins, and 0 is used if
		// none matches.
		tempIndex = 0;
		for (int i = 0; i < parent.getBackgroundColors().length; i++) {
			if (parent.getBackgroundColors()[i] == parent.getDrawingCanvasView().getBackgroundColor()) {
				tempIndex = i;
				break;
			}
		}
		setBgcolorIndex(tempIndex);
	}
	
	/**
	 * Remove all child views and release the parent activity
	 */
	public void destroy() {
		// Detaches the inflated children and drops the activity reference.
		this.removeAllViews();
		this.parent = null;
	}
}
