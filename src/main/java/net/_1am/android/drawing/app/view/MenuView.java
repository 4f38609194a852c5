/*
 * Builds the drawing app's options menu by inflating a layout into itself. It offers five grids of
 * selectable cells (background color, brush color, brush width, brush image and image width) and a
 * row of action buttons that hand off to the parent activity. The constructor only inflates the
 * layout. init() must run before the menu is used: it reads the parent's configuration, hides any
 * group whose getter returns null or that the parent has switched off, and hides cells past the
 * parent's option count. willLoad() then re-syncs each group's highlighted cell with the canvas's
 * current state, and onClick() routes every tap to the canvas or the parent. The protected getters
 * are hooks, so a subclass can supply other views or colors, or return null to drop a group or a
 * button.
 */
package net._1am.android.drawing.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net._1am.android.drawing.app.DrawingAppActivity;
import net._1am.android.drawing.app.R;

/**
 * Registers itself as the single click listener for every cell and button, so onClick has to tell
 * the sources apart by comparing references against the stored fields and arrays.
 */
public class MenuView
    extends LinearLayout
    implements View.OnClickListener
{

    /**
     * Label text for the fullscreen state view. refreshFullscreenState shows "ON" when the
     * parent's drawing toolbar is hidden and "OFF" when it is visible.
     */
    public static final String FULLSCREEN_ON_TEXT = "ON";
    public static final String FULLSCREEN_OFF_TEXT = "OFF";

    /**
     * Supplies all option arrays and feature flags and receives every action. destroy() sets it to
     * null, so no other method may be called after destroy().
     */
    private DrawingAppActivity parent;
    /**
     * Holds what inflate() returns. Because this view is passed as the root, the inflated children
     * are attached here and the root itself is returned, so every findViewById below searches this
     * menu.
     */
    private View view;
    /**
     * Cell arrays for each group, indexed to match the parent's matching option array: cell i
     * shows option i. A field stays null when its group is disabled or its getter returns null,
     * and willLoad and onClick skip null groups.
     */
    private BrushSelectionView[] brushViewBackgroundColors;
    private BrushSelectionView[] brushViewColors;
    private BrushSelectionView[] brushViewColorWidths;
    private BrushSelectionView[] brushViewImages;
    private BrushSelectionView[] brushViewImageWidths;
    /**
     * The currently highlighted cell in each group. Keeping it lets a new selection unhighlight
     * the old one first, so at most one cell per group appears selected.
     */
    private BrushSelectionView selectedBrushViewBackgroundColor;
    private BrushSelectionView selectedBrushViewColor;
    private BrushSelectionView selectedBrushViewColorWidth;
    private BrushSelectionView selectedBrushViewImage;
    private BrushSelectionView selectedBrushViewImageWidth;
    private ImageButton fullscreenButton;
    private ImageButton clearButton;
    private ImageButton shareButton;
    private ImageButton importGalleryPhotoButton;
    private ImageButton importCameraPhotoButton;
    private ImageButton clearBackgroundPhotoButton;
    private ImageButton saveButton;
    private ImageButton appListButton;
    private Button upgradeButton;
    private Button backButton;
    /**
     * Bitmap handed to the share and save actions. It is only set through setImage, so it must be
     * supplied before those buttons are tapped.
     */
    private Bitmap image;
    /**
     * Drawable resource ids for the fullscreen button's two states. They are read in initButtons
     * only when the fullscreen button exists.
     */
    private int fullscreenButtonOnImageResource;
    private int fullscreenButtonOffImageResource;
    private TextView fullscreenButtonStateTextView;

    /**
     * Passes null attributes to LinearLayout because the view is built in code. After this the
     * children exist, but no cell is configured and no listener is attached until init() runs.
     */
    public MenuView(DrawingAppActivity parent) {
        super(parent, null);

        this.parent = parent;

        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.menu, this);
    }

    /**
     * Applies the parent's font to the fixed set of menu labels. Those eight ids are cast and used
     * without a null check, so the layout must contain them. The upgrade and back buttons are
     * nullable hook results and are guarded. This method reads their fields, so it only has an
     * effect on them after initButtons has filled them.
     */
    protected void initFonts() {
        ((TextView) view.findViewById(R.id.menuBackgroundColorDescTextView)).setTypeface(parent.getFont());
        ((TextView) view.findViewById(R.id.menuBrushColorDescTextView)).setTypeface(parent.getFont());
        ((TextView) view.findViewById(R.id.menuBrushWidthDescTextView)).setTypeface(parent.getFont());
        ((TextView) view.findViewById(R.id.menuFullscreenButtonTextView)).setTypeface(parent.getFont());
        ((TextView) view.findViewById(R.id.menuFullscreenButtonStateTextView)).setTypeface(parent.getFont());
        ((TextView) view.findViewById(R.id.menuClearButtonTextView)).setTypeface(parent.getFont());
        ((TextView) view.findViewById(R.id.menuShareButtonTextView)).setTypeface(parent.getFont());
        ((TextView) view.findViewById(R.id.menuSaveButtonTextView)).setTypeface(parent.getFont());
        if (upgradeButton != null) {
            upgradeButton.setTypeface(parent.getFont());
        }
        if (backButton != null) {
            backButton.setTypeface(parent.getFont());
        }
    }

    protected DrawingAppActivity getParentActivity() {
        return parent;
    }

    protected View getView() {
        return view;
    }

    /**
     * Order matters only at the end: initButtons must run before initFonts, because initFonts
     * reads the upgradeButton and backButton fields that initButtons assigns. The five group
     * initializers are independent of each other.
     */
    public void init() {
        initBrushViewBackgroundColors();
        initBrushViewColors();
        initBrushViewColorWidths();
        initBrushViewImages();
        initBrushViewImageWidths();
        initButtons();
        initFonts();
    }

    /**
     * Unlike the other groups, this one is not gated by a feature flag, only by the getter
     * returning null. Each visible cell takes the parent's background color i both as its own
     * background and as its single brush color. onClick and willLoad read that background back to
     * identify the color. Example: four cells and three parent colors leave cell 4 GONE. Parent
     * colors beyond the cell count are simply not offered.
     */
    protected void initBrushViewBackgroundColors() {
        brushViewBackgroundColors = getBrushViewBackgroundColors();
        if (brushViewBackgroundColors == null) {
            view.findViewById(R.id.menuBackgroundColorGroup).setVisibility(View.GONE);
        }
        else {
            for (int brushViewNum = 0; brushViewNum < brushViewBackgroundColors.length; brushViewNum++) {
                // Any cell whose index has no parent entry is hidden rather than configured. It
                // keeps no listener, so it can never be tapped.
                if (brushViewNum >= parent.getBackgroundColors().length) {
                    brushViewBackgroundColors[brushViewNum].setVisibility(View.GONE);
                }
                else {
                    brushViewBackgroundColors[brushViewNum].setBackgroundColor(parent.
                            getBackgroundColors()[brushViewNum]);
                    brushViewBackgroundColors[brushViewNum].setDefaultBorderWidth(getBrushViewBorderWidthDefault());
                    brushViewBackgroundColors[brushViewNum].setSelectedBorderWidth(getBrushViewBorderWidthSelected());
                    brushViewBackgroundColors[brushViewNum].setDefaultBorderColor(getBrushViewBorderColorDefault());
                    brushViewBackgroundColors[brushViewNum].setSelectedBorderColor(getBrushViewBorderColorHighlighted());
                    brushViewBackgroundColors[brushViewNum].setBrushColors(new int[] { parent.
                            getBackgroundColors()[brushViewNum] });
                    brushViewBackgroundColors[brushViewNum].setOnClickListener(this);
                }
            }
        }
    }

    protected void initBrushViewColors() {
        // Drawing paths (brush colors)?
        brushViewColors = null;
        if (parent.isPathDrawingEnabled()) {
            brushViewColors = getBrushViewColors();
        }
        if (brushViewColors == null) {
            view.findViewById(R.id.menuBrushColorGroup).setVisibility(View.GONE);
        }
        else {
            for (int brushViewNum = 0; brushViewNum < brushViewColors.length; brushViewNum++) {
                if (brushViewNum >= parent.getBrushColorArrays().length) {
                    brushViewColors[brushViewNum].setVisibility(View.GONE);
                }
                else {
                    // Every visible color cell gets the same menu background and border styling;
                    // only its brush colors differ, taken from the parent's color array i.
                    brushViewColors[brushViewNum].setBackgroundColor(getBrushViewColorBackgroundColor());
                    brushViewColors[brushViewNum].setDefaultBorderWidth(getBrushViewBorderWidthDefault());
                    brushViewColors[brushViewNum].setSelectedBorderWidth(getBrushViewBorderWidthSelected());
                    brushViewColors[brushViewNum].setDefaultBorderColor(getBrushViewBorderColorDefault());
                    brushViewColors[brushViewNum].setSelectedBorderColor(getBrushViewBorderColorHighlighted());
                    brushViewColors[brushViewNum].setBrushColors(parent.getBrushColorArrays()[brushViewNum]);
                    // Each swatch previews a stroke at the second-largest configured width, scaled
                    // against the largest. Example: widths {2,5,10,20} give a max of 20 and a
                    // preview width of 10. This indexing needs at least two widths; with one,
                    // length - 2 is -1 and the array access throws.
                    brushViewColors[brushViewNum].setBrushWidthMax(parent.getBrushColorWidths()[parent.
                                                              getBrushColorWidths().length - 1]);
                    brushViewColors[brushViewNum].setBrushWidth(parent.getBrushColorWidths()[parent.
                                                           getBrushColorWidths().length - 2]);
                    brushViewColors[brushViewNum].setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Builds the stroke-width picker. Cell i shows width i scaled against the last (largest)
     * width, in the foreground color on the menu background. Example: with widths {2,5,10,20},
     * cell 3 draws 10 out of a max of 20 and cell 4 draws the full 20.
     */
    protected void initBrushViewColorWidths() {
        // Drawing paths (brush widths)?
        brushViewColorWidths = null;
        if (parent.isPathDrawingEnabled()) {
            brushViewColorWidths = getBrushViewColorWidths();
        }
        if (brushViewColorWidths == null) {
            view.findViewById(R.id.menuBrushWidthGroup).setVisibility(View.GONE);
        }
        else {
            for (int brushViewNum = 0; brushViewNum < brushViewColorWidths.length; brushViewNum++) {
                if (brushViewNum >= parent.getBrushColorWidths().length) {
                    brushViewColorWidths[brushViewNum].setVisibility(View.GONE);
                }
                else {
                    brushViewColorWidths[brushViewNum].setBrushWidthMax(parent.getBrushColorWidths()[parent.
                                                                   getBrushColorWidths().length - 1]);
                    // The width stored here is the value onClick later copies to the canvas and
                    // willLoad compares with the canvas width, so it must equal the parent's width
                    // entry exactly.
                    brushViewColorWidths[brushViewNum].setBrushWidth(parent.getBrushColorWidths()[brushViewNum]);
                    brushViewColorWidths[brushViewNum].setDefaultBorderWidth(getBrushViewBorderWidthDefault());
                    brushViewColorWidths[brushViewNum].setSelectedBorderWidth(getBrushViewBorderWidthSelected());
                    brushViewColorWidths[brushViewNum].setDefaultBorderColor(getBrushViewBorderColorDefault());
                    brushViewColorWidths[brushViewNum].setSelectedBorderColor(getBrushViewBorderColorHighlighted());
                    brushViewColorWidths[brushViewNum].setBrushColors(getBrushViewColorWidthColors());
                    brushViewColorWidths[brushViewNum].setBackgroundColor(getBrushViewColorWidthBackgroundColor());
                    brushViewColorWidths[brushViewNum].setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Builds the image-brush picker, gated by the parent's image-drawing flag. Cell i holds the
     * parent's brush image i, so its array index is the image index that onClick sends to the
     * canvas.
     */
    protected void initBrushViewImages() {
        // Drawing images?
        brushViewImages = null;
        if (parent.isImageDrawingEnabled()) {
            brushViewImages = getBrushViewImages();
        }
        if (brushViewImages == null) {
            view.findViewById(R.id.menuBrushImageGroup).setVisibility(View.GONE);
        }
        else {
            for (int brushViewNum = 0; brushViewNum < brushViewImages.length; brushViewNum++) {
                if (brushViewNum >= parent.getBrushImages().length) {
                    brushViewImages[brushViewNum].setVisibility(View.GONE);
                }
                else {
                    brushViewImages[brushViewNum].setBackgroundColor(getBrushViewColorBackgroundColor());
                    brushViewImages[brushViewNum].setDefaultBorderWidth(getBrushViewBorderWidthDefault());
                    brushViewImages[brushViewNum].setSelectedBorderWidth(getBrushViewBorderWidthSelected());
                    brushViewImages[brushViewNum].setDefaultBorderColor(getBrushViewBorderColorDefault());
                    brushViewImages[brushViewNum].setSelectedBorderColor(getBrushViewBorderColorHighlighted());
                    brushViewImages[brushViewNum].setBrushColors(getBrushViewColorWidthColors());
                    // Previews each image at the second-to-last image width. As with the color
                    // swatches, this needs at least two image widths. No maximum is set on these
                    // cells here.
                    brushViewImages[brushViewNum].setBrushWidth(parent.
                                                         getBrushImageWidths()[parent.getBrushImageWidths().
                                                                                      length - 2]);
                    brushViewImages[brushViewNum].setBrushImage(parent.getBrushImages()[brushViewNum]);
                    brushViewImages[brushViewNum].setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Builds the image-size picker: cell i shows image width i scaled against the largest image
     * width, in square format. Example: with image widths {16,32,64}, cell 2 draws 32 out of 64.
     */
    protected void initBrushViewImageWidths() {
        // Drawing images (brush widths)?
        brushViewImageWidths = null;
        if (parent.isImageDrawingEnabled()) {
            brushViewImageWidths = getBrushViewImageWidths();
        }
        if (brushViewImageWidths == null) {
            view.findViewById(R.id.menuBrushImageWidthGroup).setVisibility(View.GONE);
        }
        else {
            for (int brushViewNum = 0; brushViewNum < brushViewImageWidths.length; brushViewNum++) {
                if (brushViewNum >= parent.getBrushImageWidths().length) {
                    brushViewImageWidths[brushViewNum].setVisibility(View.GONE);
                }
                else {
                    brushViewImageWidths[brushViewNum].setSquareFormat(true);
                    brushViewImageWidths[brushViewNum].setBrushWidthMax(parent.getBrushImageWidths()[parent.
                                                                       getBrushImageWidths().length - 1]);
                    brushViewImageWidths[brushViewNum].setBrushWidth(parent.
                                                              getBrushImageWidths()[brushViewNum]);
                    brushViewImageWidths[brushViewNum].setDefaultBorderWidth(getBrushViewBorderWidthDefault());
                    brushViewImageWidths[brushViewNum].setSelectedBorderWidth(getBrushViewBorderWidthSelected());
                    brushViewImageWidths[brushViewNum].setDefaultBorderColor(getBrushViewBorderColorDefault());
                    brushViewImageWidths[brushViewNum].setSelectedBorderColor(getBrushViewBorderColorHighlighted()
                            );
                    brushViewImageWidths[brushViewNum].setBrushColors(getBrushViewImageWidthColors());
                    brushViewImageWidths[brushViewNum].setBackgroundColor(getBrushViewImageWidthBackgroundColor());
                    brushViewImageWidths[brushViewNum].setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Looks up each action button through its hook. A null result skips it, so a subclass or
     * layout without that control needs no other change. Only the buttons wired here trigger
     * onClick.
     */
    protected void initButtons() {
        fullscreenButton = getFullscreenButton();
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(this);
            fullscreenButtonStateTextView = getFullscreenButtonStateTextView();
            // The state text view and the two drawables are loaded only together with the button,
            // and refreshFullscreenState checks the button first, so they are never used without
            // it.
            fullscreenButtonOnImageResource = getFullscreenButtonOnImageResource();
            fullscreenButtonOffImageResource = getFullscreenButtonOffImageResource();
        }
        clearButton = getClearButton();
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }
        shareButton = getShareButton();
        if (shareButton != null) {
            shareButton.setOnClickListener(this);
        }
        saveButton = getSaveButton();
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }
        importGalleryPhotoButton = getImportGalleryPhotoButton();
        if (importGalleryPhotoButton != null) {
            importGalleryPhotoButton.setOnClickListener(this);
        }
        importCameraPhotoButton = getImportCameraPhotoButton();
        if (importCameraPhotoButton != null) {
            // Without a device camera, the button and its label are made INVISIBLE rather than
            // GONE, so they keep their layout space and the row does not shift. No listener is
            // attached, so the camera import cannot be triggered.
            if (!parent.isDeviceCameraAvailable()) {
                importCameraPhotoButton.setVisibility(View.INVISIBLE);
                TextView importCameraPhotoTextView = getImportCameraPhotoTextView();
                if (importCameraPhotoTextView != null) {
                    importCameraPhotoTextView.setVisibility(View.INVISIBLE);
                }
            }
            else {
                importCameraPhotoButton.setOnClickListener(this);
            }
        }
        clearBackgroundPhotoButton = getClearBackgroundPhotoButton();
        if (clearBackgroundPhotoButton != null) {
            clearBackgroundPhotoButton.setOnClickListener(this);
        }
        appListButton = getAppListButton();
        if (appListButton != null) {
            appListButton.setOnClickListener(this);
        }
        // The upgrade button is hidden with GONE and gets no click listener here.
        upgradeButton = getUpgradeButton();
        if (upgradeButton != null) {
            upgradeButton.setVisibility(View.GONE);
        }
        backButton = getBackButton();
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
    }

    /**
     * The default and selected border widths are both 4, so a selected cell differs only by border
     * color: the foreground color by default and the background color when highlighted.
     */
    protected int getBrushViewBorderWidthDefault() {
        return 4;
    }

    protected int getBrushViewBorderWidthSelected() {
        return 4;
    }

    protected int getBrushViewBorderColorDefault() {
        return parent.getPrimaryForegroundColor();
    }

    protected int getBrushViewBorderColorHighlighted() {
        return parent.getPrimaryBackgroundColor();
    }

    /**
     * Background and brush color hooks for the cells. They all default to the parent's primary
     * background and foreground colors and can be overridden one by one.
     */
    protected int getBrushViewColorBackgroundColor() {
        return parent.getPrimaryBackgroundColor();
    }

    protected int getBrushViewImageBackgroundColor() {
        return parent.getPrimaryBackgroundColor();
    }

    protected int getBrushViewColorWidthBackgroundColor() {
        return parent.getPrimaryBackgroundColor();
    }

    protected int [] getBrushViewColorWidthColors() {
        return new int[] {parent.getPrimaryForegroundColor()};
    }

    protected int getBrushViewImageWidthBackgroundColor() {
        return parent.getPrimaryBackgroundColor();
    }

    protected int [] getBrushViewImageWidthColors() {
        return new int[] {parent.getPrimaryForegroundColor()};
    }

    /**
     * Returns the four background-color cells in layout order; the position in this array is the
     * option index. A subclass may return a different set, or null to hide the whole group.
     */
    protected BrushSelectionView [] getBrushViewBackgroundColors() {
        return new BrushSelectionView[] {
                (BrushSelectionView) view.findViewById(R.id.menuBackgroundColor1),
                (BrushSelectionView) view.findViewById(R.id.menuBackgroundColor2),
                (BrushSelectionView) view.findViewById(R.id.menuBackgroundColor3),
                (BrushSelectionView) view.findViewById(R.id.menuBackgroundColor4)
        };
    }

    /**
     * Twelve brush-color cells. Parent color arrays beyond twelve are not shown, and entries past
     * the parent's count are hidden by initBrushViewColors.
     */
    protected BrushSelectionView [] getBrushViewColors() {
        return new BrushSelectionView[] {
                (BrushSelectionView) view.findViewById(R.id.menuBrushColor1),
                (BrushSelectionView) view.findViewById(R.id.menuBrushColor2),
                (BrushSelectionView) view.findViewById(R.id.menuBrushColor3),
                (BrushSelectionView) view.findViewById(R.id.menuBrushColor4),
                (BrushSelectionView) view.findViewById(R.id.menuBrushColor5),
                (BrushSelectionView) view.findViewById(R.id.menuBrushColor6),
                (BrushSelectionView) view.findViewById(R.id.menuBrushColor7),
                (BrushSelectionView) view.findViewById(R.id.menuBrushColor8),
                (BrushSelectionView) view.findViewById(R.id.menuBrushColor9),
                (BrushSelectionView) view.findViewById(R.id.menuBrushColor10),
                (BrushSelectionView) view.findViewById(R.id.menuBrushColor11),
                (BrushSelectionView) view.findViewById(R.id.menuBrushColor12)
        };
    }

    /**
     * Four brush-width cells, matched by index to the parent's brush color widths.
     */
    protected BrushSelectionView [] getBrushViewColorWidths() {
        return new BrushSelectionView[] {
                (BrushSelectionView) view.findViewById(R.id.menuBrushWidth1),
                (BrushSelectionView) view.findViewById(R.id.menuBrushWidth2),
                (BrushSelectionView) view.findViewById(R.id.menuBrushWidth3),
                (BrushSelectionView) view.findViewById(R.id.menuBrushWidth4)
        };
    }

    /**
     * Twenty-four image cells, matched by index to the parent's brush images.
     */
    protected BrushSelectionView [] getBrushViewImages() {
        return new BrushSelectionView[] {
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage1),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage2),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage3),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage4),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage5),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage6),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage7),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage8),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage9),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage10),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage11),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage12),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage13),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage14),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage15),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage16),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage17),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage18),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage19),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage20),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage21),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage22),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage23),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImage24)
        };
    }

    /**
     * Six image-width cells, matched by index to the parent's brush image widths.
     */
    protected BrushSelectionView [] getBrushViewImageWidths() {
        return new BrushSelectionView[] {
                (BrushSelectionView) view.findViewById(R.id.menuBrushImageWidth1),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImageWidth2),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImageWidth3),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImageWidth4),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImageWidth5),
                (BrushSelectionView) view.findViewById(R.id.menuBrushImageWidth6)
        };
    }

    /**
     * Drawable shown while fullscreen is on, that is while the drawing toolbar is hidden.
     */
    protected int getFullscreenButtonOnImageResource() {
        return R.drawable.fullscreen_on;
    }

    /**
     * Drawable shown while the drawing toolbar is visible.
     */
    protected int getFullscreenButtonOffImageResource() {
        return R.drawable.fullscreen_off;
    }

    protected TextView getFullscreenButtonStateTextView() {
        return (TextView) view.findViewById(R.id.menuFullscreenButtonStateTextView);
    }

    protected ImageButton getFullscreenButton() {
        return (ImageButton) view.findViewById(R.id.menuFullscreenButton);
    }

    protected ImageButton getClearButton() {
        return (ImageButton) view.findViewById(R.id.menuClearButton);
    }

    protected ImageButton getShareButton() {
        return (ImageButton) view.findViewById(R.id.menuShareButton);
    }

    protected ImageButton getSaveButton() {
        return (ImageButton) view.findViewById(R.id.menuSaveButton);
    }

    protected ImageButton getImportGalleryPhotoButton() {
        return (ImageButton) view.findViewById(R.id.menuImportGalleryPhotoButton);
    }

    protected ImageButton getImportCameraPhotoButton() {
        return (ImageButton) view.findViewById(R.id.menuImportCameraPhotoButton);
    }

    protected TextView getImportCameraPhotoTextView() {
        return (TextView) view.findViewById(R.id.menuImportCameraPhotoButtonTextView);
    }

    protected ImageButton getClearBackgroundPhotoButton() {
        return (ImageButton) view.findViewById(R.id.menuClearBackgroundPhotoButton);
    }

    protected ImageButton getAppListButton() {
        return (ImageButton) view.findViewById(R.id.menuAppListButton);
    }

    protected Button getUpgradeButton()
    {
        return (Button) view.findViewById(R.id.menuUpgradeButton);
    }

    /**
     * Styles the back button before returning it. In a ColorStateList the first state set that
     * matches wins, so a pressed button (which is also enabled) gets the background color and an
     * unpressed enabled one gets the foreground color. A CLEAR PorterDuff filter draws nothing, so
     * the default button background is removed. The button is dereferenced before returning, so
     * the layout must contain it even though initButtons checks for null.
     */
    protected Button getBackButton() {
        Button button = (Button) view.findViewById(R.id.menuBackButton);
        int[][] states = new int[2][1];
        states[0][0] = android.R.attr.state_pressed;
        states[1][0] = android.R.attr.state_enabled;
        int[] colors = new int[2];
        colors[0] = parent.getPrimaryBackgroundColor();
        colors[1] = parent.getPrimaryForegroundColor();
        ColorStateList colorStateList = new ColorStateList(states, colors);
        button.setTextColor(colorStateList);
        Drawable background = button.getBackground();
        background.setColorFilter(0, PorterDuff.Mode.CLEAR);
        return button;
    }

    /**
     * Stores the bitmap that the share and save buttons act on. The menu keeps this reference
     * until it is replaced.
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * Forwards to LinearLayout, so it sets this menu's own background and has nothing to do with
     * the setBackgroundColor calls made on the cells.
     */
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    /**
     * Refreshes every group's highlight from the canvas before the menu is shown. Each group first
     * clears its previous highlight. Background, width and image groups then search for the first
     * cell whose value equals the canvas value; if none matches, that group is left with no
     * highlight. Both width groups compare against the same canvas brush width, so both can light
     * up. Example: a canvas width of 10 highlights a color-width cell of 10 and an image-width
     * cell of 10 if one exists.
     */
    public void willLoad() {
        if (brushViewBackgroundColors != null) {
            if (selectedBrushViewBackgroundColor != null) {
                selectedBrushViewBackgroundColor.setSelected(false);
            }
            for (BrushSelectionView brushSelectionView : brushViewBackgroundColors) {
                if (parent.getDrawingCanvasView().getBackgroundColor() == brushSelectionView.getBackgroundColor()) {
                    brushSelectionView.setSelected(true);
                    selectedBrushViewBackgroundColor = brushSelectionView;
                    break;
                }
            }
        }
        if (brushViewColors != null) {
            if (selectedBrushViewColor != null) {
                selectedBrushViewColor.setSelected(false);
            }
            // The brush-color cell is picked directly by the canvas's color index instead of by
            // searching. That index must therefore lie within the twelve cells, or the array
            // access throws.
            BrushSelectionView brushSelectionView = brushViewColors[parent.getDrawingCanvasView().
                                                                    getBrushColorArrayIndex()];
            brushSelectionView.setSelected(true);
            selectedBrushViewColor = brushSelectionView;
        }
        if (brushViewColorWidths != null) {
            if (selectedBrushViewColorWidth != null) {
                selectedBrushViewColorWidth.setSelected(false);
            }
            for (BrushSelectionView brushSelectionView : brushViewColorWidths) {
                if (parent.getDrawingCanvasView().getBrushWidth() == brushSelectionView.getBrushWidth()) {
                    brushSelectionView.setSelected(true);
                    selectedBrushViewColorWidth = brushSelectionView;
                    break;
                }
            }
        }
        if (brushViewImages != null) {
            if (selectedBrushViewImage != null) {
                selectedBrushViewImage.setSelected(false);
            }
            for (BrushSelectionView brushSelectionView : brushViewImages) {
                // Calls equals on the canvas brush image, so that image must not be null whenever
                // the image group is active.
                if (parent.getDrawingCanvasView().getBrushImage().equals(brushSelectionView.getBrushImage())) {
                    brushSelectionView.setSelected(true);
                    selectedBrushViewImage = brushSelectionView;
                    break;
                }
            }
        }
        if (brushViewImageWidths != null) {
            if (selectedBrushViewImageWidth != null) {
                selectedBrushViewImageWidth.setSelected(false);
            }
            for (BrushSelectionView brushSelectionView : brushViewImageWidths) {
                if (parent.getDrawingCanvasView().getBrushWidth() == brushSelectionView.getBrushWidth()) {
                    brushSelectionView.setSelected(true);
                    selectedBrushViewImageWidth = brushSelectionView;
                    break;
                }
            }
        }
        // Re-read last so the fullscreen icon and label reflect whether the toolbar is shown at
        // this moment.
        refreshFullscreenState();
    }

    /**
     * Empty hook, called after loading; a subclass can override it.
     */
    public void didLoad() {
    }

    /**
     * Sets the icon and label from the parent's toolbar visibility. A visible toolbar means
     * fullscreen is off, so the button shows the off drawable and "OFF"; otherwise it shows the on
     * drawable and "ON".
     */
    private void refreshFullscreenState() {
        if (fullscreenButton != null) {
            if (parent.isDrawingToolbarVisible()) {
                fullscreenButton.setBackgroundResource(fullscreenButtonOffImageResource);
                if (fullscreenButtonStateTextView != null) {
                    fullscreenButtonStateTextView.setText(FULLSCREEN_OFF_TEXT);
                }
            }
            else {
                fullscreenButton.setBackgroundResource(fullscreenButtonOnImageResource);
                if (fullscreenButtonStateTextView != null) {
                    fullscreenButtonStateTextView.setText(FULLSCREEN_ON_TEXT);
                }
            }
        }
    }

    /**
     * Handles every click in a fixed order: the five cell groups first, then the action buttons.
     * The first match returns. Picking a background, color or image keeps the menu open. Picking
     * either kind of width also calls closeMenu, so a width choice ends the menu.
     */
    public void onClick(View v) {
        if (brushViewBackgroundColors != null) {
            for (int brushViewNum = 0; brushViewNum < brushViewBackgroundColors.length; brushViewNum++) {
                if (v == brushViewBackgroundColors[brushViewNum]) {
                    // The color is read back from the tapped cell, so the canvas receives exactly
                    // the value willLoad later compares against.
                    parent.getDrawingCanvasView().setBackgroundColor(brushViewBackgroundColors[brushViewNum].
                            getBackgroundColor());
                    if (selectedBrushViewBackgroundColor != null) {
                        selectedBrushViewBackgroundColor.setSelected(false);
                    }
                    selectedBrushViewBackgroundColor = brushViewBackgroundColors[brushViewNum];
                    selectedBrushViewBackgroundColor.setSelected(true);
                    return;
                }
            }
        }
        if (brushViewColors != null) {
            for (int brushViewNum = 0; brushViewNum < brushViewColors.length; brushViewNum++) {
                if (v == brushViewColors[brushViewNum]) {
                    // Sends the cell's array index, not a color, so the index must line up with
                    // the parent's brush color arrays, as initBrushViewColors ensures.
                    parent.getDrawingCanvasView().setBrushColorArrayIndex(brushViewNum);
                    if (selectedBrushViewColor != null) {
                        selectedBrushViewColor.setSelected(false);
                    }
                    selectedBrushViewColor = brushViewColors[brushViewNum];
                    selectedBrushViewColor.setSelected(true);
                    return;
                }
            }
        }
        if (brushViewColorWidths != null) {
            for (BrushSelectionView brushViewColorWidth : brushViewColorWidths) {
                if (v == brushViewColorWidth) {
                    // The width is read from the cell, so both width groups drive the same canvas
                    // brush width.
                    parent.getDrawingCanvasView().setBrushWidth(brushViewColorWidth.getBrushWidth());
                    if (selectedBrushViewColorWidth != null) {
                        selectedBrushViewColorWidth.setSelected(false);
                    }
                    selectedBrushViewColorWidth = brushViewColorWidth;
                    selectedBrushViewColorWidth.setSelected(true);
                    parent.closeMenu();
                    return;
                }
            }
        }
        if (brushViewImages != null) {
            for (int brushViewNum = 0; brushViewNum < brushViewImages.length; brushViewNum++) {
                if (v == brushViewImages[brushViewNum]) {
                    parent.getDrawingCanvasView().setBrushImageIndex(brushViewNum);
                    if (selectedBrushViewImage != null) {
                        selectedBrushViewImage.setSelected(false);
                    }
                    selectedBrushViewImage = brushViewImages[brushViewNum];
                    selectedBrushViewImage.setSelected(true);
                    return;
                }
            }
        }
        if (brushViewImageWidths != null) {
            for (BrushSelectionView brushViewImageWidth : brushViewImageWidths) {
                if (v == brushViewImageWidth) {
                    parent.getDrawingCanvasView().setBrushWidth(brushViewImageWidth.
                            getBrushWidth());
                    if (selectedBrushViewImageWidth != null) {
                        selectedBrushViewImageWidth.setSelected(false);
                    }
                    selectedBrushViewImageWidth = brushViewImageWidth;
                    selectedBrushViewImageWidth.setSelected(true);
                    parent.closeMenu();
                    return;
                }
            }
        }
        // Toggles fullscreen. If the toolbar is visible and the parent returns a warning, hiding
        // waits for the user to confirm. Otherwise the toolbar is hidden or shown at once.
        // refreshFullscreenState runs after each real change.
        if (v == fullscreenButton) {
            if (parent.isDrawingToolbarVisible()) {
                String fullscreenWarning = parent.getFullscreenWarning();
                if (fullscreenWarning != null) {
                    // show() returns immediately and the dialog stays up on its own, so hiding and
                    // refreshing happen only inside the OK handler; Cancel leaves the state
                    // unchanged.
                    AlertDialog alertDialog = new AlertDialog.Builder(parent).create();
                    alertDialog.setMessage(fullscreenWarning);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            parent.hideDrawingToolbar(false);
                            refreshFullscreenState();
                        }
                    });
                    alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });
                    alertDialog.show();
                }
                else {
                    parent.hideDrawingToolbar(false);
                    refreshFullscreenState();
                }
            }
            else {
                parent.showDrawingToolbar();
                refreshFullscreenState();
            }
        }
        else if (v == clearButton) {
            parent.confirmClear();
        }
        else if (v == shareButton) {
            parent.showShare(image);
        }
        else if (v == saveButton) {
            // The success toast is reached only if saving throws nothing. Any exception, of any
            // type, is turned into a generic error dialog instead of being propagated.
            try {
                parent.saveImageToMediaLibrary(image);
                Toast.makeText(parent, "Your drawing was saved successfully to your media library.", Toast.LENGTH_LONG).show();
            }
            catch (Exception e) {
                AlertDialog alertDialog = new AlertDialog.Builder(parent).create();
                alertDialog.setMessage("Error saving drawing.  Please try again.");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
                alertDialog.show();
            }
        }
        else if (v == importGalleryPhotoButton) {
            parent.importPhotoFromGallery();
        }
        else if (v == importCameraPhotoButton) {
            parent.importPhotoFromCamera();
        }
        else if (v == clearBackgroundPhotoButton) {
            parent.confirmClearBackground();
        }
        else if (v == appListButton) {
            parent.showAppList();
        }
        else if (v == upgradeButton) {
            // Informs the user, using the parent's application name, that ads cannot be removed
            // from the menu.
            AlertDialog alertDialog = new AlertDialog.Builder(parent).create();
            alertDialog.setMessage("Sorry! You can't remove ads from here right now, but you can go to the app store and search for the ad-free version of " + parent.getApplicationName() + ".");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            alertDialog.show();
        }
        else if (v == backButton) {
            // Leaves the menu through the parent, just as a width selection does.
            parent.closeMenu();
        }
    }

    /**
     * Removes the inflated children and drops the parent reference. The cell arrays and button
     * fields still point at the removed views, and the other methods would dereference the null
     * parent, so this must be the last call made on the menu.
     */
    public void destroy() {
        removeAllViews();
        parent = null;
    }

}
