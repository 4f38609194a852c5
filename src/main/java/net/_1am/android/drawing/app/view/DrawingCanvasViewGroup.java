/*
 * Stacks the toolbar above the drawing canvas in a vertical, horizontally centered column, and can
 * append ad views below them. The canvas is the only child with weight 1, so it takes the leftover
 * height while the toolbar and any ads keep their wrapped heights.
 */
package net._1am.android.drawing.app.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.mobclix.android.sdk.MobclixAdView;

public class DrawingCanvasViewGroup extends LinearLayout {
	
	private DrawingCanvasMenuView toolbar;
	private DrawingCanvasView drawingCanvasView;
	private AdView adView;
	private MobclixAdView mobclixAdView;
	
	public DrawingCanvasViewGroup(Context context, DrawingCanvasMenuView toolbar, DrawingCanvasView drawingCanvasView) {
		super(context);
		
		this.toolbar = toolbar;
		this.drawingCanvasView = drawingCanvasView;
		
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 0;
		// Weight 0 keeps the toolbar at its wrapped height.
		this.addView(this.toolbar, layoutParams);
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		// Weight 1 lets the canvas fill whatever height the other children leave.
		this.addView(this.drawingCanvasView, layoutParams);
	}
	
	/**
	 * A null ad view is stored but not added. Each call appends after the children already
	 * present, so the call order sets the stacking order.
	 */
	public void addAdMobAdView(AdView adView) {
		this.adView = adView;
		
		if (this.adView != null) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 0;
			this.addView(this.adView, layoutParams);
		}
	}
	
	public void addMobclixAdView(MobclixAdView mobclixAdView) {
		this.mobclixAdView = mobclixAdView;
		
		if (this.mobclixAdView != null) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 0;
			this.addView(this.mobclixAdView, layoutParams);
		}
	}
	
	/**
	 * Removes the toolbar, canvas and any ads from this group; the fields keep their references.
	 */
	public void destroy() {
		this.removeAllViews();
	}

}
