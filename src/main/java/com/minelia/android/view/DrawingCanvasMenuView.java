/*
 * Adapts the drawing library's canvas menu to this app's activity and supplies no brush colour
 * image resources.
 */
package com.minelia.android.view;

import com.minelia.android.MainActivity;

public class DrawingCanvasMenuView extends net._1am.android.drawing.app.view.DrawingCanvasMenuView {

    public DrawingCanvasMenuView(MainActivity parent) {
        super(parent);
    }

    @Override
    protected int[] getBrushColorImageResources() {
        return null;
    }

}
