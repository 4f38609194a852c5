/*
 * Configures the library menu view through its override hooks: brush view borders are yellow when
 * highlighted and white otherwise, and no background colour brush views are supplied.
 */
package com.minelia.android.view;

import android.graphics.Color;

import com.minelia.android.MainActivity;

import net._1am.android.drawing.app.view.BrushSelectionView;

public class MenuView extends net._1am.android.drawing.app.view.MenuView {

    public MenuView(MainActivity context) {
        super(context);
    }

    @Override
    protected int getBrushViewBorderColorHighlighted() {
        return Color.YELLOW;
    }

    @Override
    protected int getBrushViewBorderColorDefault() {
        return Color.WHITE;
    }

    @Override
    protected BrushSelectionView[] getBrushViewBackgroundColors() {
        return null;
    }

}
