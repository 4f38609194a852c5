/*
 * Builds the splash screen by inflating the splash layout into this view, then giving its four
 * step labels the activity's font and alternating colours.
 */
package com.minelia.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minelia.android.MainActivity;
import com.minelia.android.R;

public class SplashScreenView extends net._1am.android.drawing.app.view.SplashScreenView {
    private View view;
    /**
     * Kept so that initTextView can fetch the shared font from the activity.
     */
    private MainActivity parent;
    
    public SplashScreenView(MainActivity context) {
        super(context);
        this.parent = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as the root, the layout attaches to it and the root is returned, so the
        // lookups below search the inflated children.
        view = inflater.inflate(R.layout.splash, this);
        
        // Positions 0 to 3 pick the colour: steps 1 and 3 (even positions) get the first colour,
        // and steps 2 and 4 get the second.
        initTextView((TextView) view.findViewById(R.id.splashStep1TextView), 0);
        initTextView((TextView) view.findViewById(R.id.splashStep2TextView), 1);
        initTextView((TextView) view.findViewById(R.id.splashStep3TextView), 2);
        initTextView((TextView) view.findViewById(R.id.splashStep4TextView), 3);
    }

    private void initTextView(TextView textView, int pos) {
        textView.setTypeface(parent.getFont());
        
        // Alternate the text colour between steps
        if (pos % 2 == 0) {
            textView.setTextColor(0xFF02B6CE);
        } else {
            textView.setTextColor(0xFF3BCC94);
        }
    }
}
