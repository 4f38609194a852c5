/*
 * Adapts the library's canvas view to this app: construction turns on the multi-image
 * overlap-disabled flag, and each brush request builds a new Paint with fixed stroke settings.
 */
package com.minelia.android.view;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

import com.minelia.android.MainActivity;

public class DrawingCanvasView extends net._1am.android.drawing.app.view.DrawingCanvasView {
    
    public DrawingCanvasView(MainActivity parent) {
        super(parent);
        this.setMultiImageOverlapDisabled(true);
    }

    @Override
    protected Paint getBrushPaint() {
        // Each call creates a separate Paint, so changing one brush never alters another.
        Paint brush = new Paint();
        
        brush.setAntiAlias(true);
        brush.setDither(true);
        brush.setStrokeJoin(Paint.Join.MITER);
        brush.setStrokeCap(Paint.Cap.ROUND);
        // A SOLID blur keeps the stroke's body opaque and adds a soft halo outside it, sized by
        // the inherited DEFAULT_BLUR_WIDTH.
        brush.setMaskFilter(new BlurMaskFilter(DEFAULT_BLUR_WIDTH, BlurMaskFilter.Blur.SOLID));
        
        return brush;
    }
}
