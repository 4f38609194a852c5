package net._1am.android.drawing.app.view;

import android.view.MotionEvent;
import android.widget.LinearLayout;

import net._1am.android.drawing.app.DrawingAppActivity;

/**
 * Initial view shown upon startup.  Tapping it closes the splash screen.
 *
 */
public abstract class SplashScreenView extends LinearLayout {
	
	private DrawingAppActivity parent;
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	public SplashScreenView(DrawingAppActivity parent) {
		// Abstract, so subclasses supply the splash content.
		super(parent, null);
		this.parent = parent;
		
	}
	
	/**
	 * Hide splash screen upon tap
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Closes on finger-down rather than release. Returning true consumes every event, so the
		// rest of the gesture does not reach views behind.
		if (event.getAction() == MotionEvent.ACTION_DOWN) parent.closeSplashScreen();
		return true;
	}
	
	public void didLoad() {}
	
	/**
	 * Remove all child views and release the parent activity
	 */
	public void destroy() {	
		this.removeAllViews();
		this.parent = null;
	}

}
