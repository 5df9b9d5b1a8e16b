// Stand-in for the morphing button library's progress button: the progress look is
// a plain empty bar in the given color and size.
package com.dd.morphingbutton.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.dd.morphingbutton.MorphingButton;

public class IndeterminateProgressButton extends MorphingButton {

    public IndeterminateProgressButton(Context context) {
        super(context);
    }

    public IndeterminateProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndeterminateProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void morphToProgress(int color, int progressCornerRadius, int width, int height, int duration, int progressColor) {
        morph(Params.create()
                .duration(duration)
                .cornerRadius(progressCornerRadius)
                .width(width)
                .height(height)
                .color(color)
                .colorPressed(color)
                .text(""));
    }
}
