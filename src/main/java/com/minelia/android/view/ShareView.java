/*
 * Adapts the library share view to this app's activity type and overrides nothing.
 */
package com.minelia.android.view;

import com.minelia.android.MainActivity;

public class ShareView extends net._1am.android.drawing.app.view.ShareView {

    public ShareView(MainActivity context) {
        super(context);
    }

}
