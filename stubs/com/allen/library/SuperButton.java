/* Stand-in for SuperTextView's SuperButton (com.allen.library): only the members that the app calls. */
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button whose background is a shape built from the set colors; the setters only record the
 * values, and setUseShape() applies them as a new background.
 */
public class SuperButton extends Button {
    private int shapeType = GradientDrawable.RECTANGLE;
    private Integer solidColor;
    private Integer gradientStartColor;
    private Integer gradientCenterColor;
    private Integer gradientEndColor;

    public SuperButton(Context context) {
        this(context, null);
    }

    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 rectangle, 1 oval, 2 line, 3 ring, as in GradientDrawable. */
    public SuperButton setShapeType(int type) {
        shapeType = type;
        return this;
    }

    public SuperButton setShapeSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public SuperButton setShapeGradientStartColor(int color) {
        gradientStartColor = color;
        return this;
    }

    public SuperButton setShapeGradientCenterColor(int color) {
        gradientCenterColor = color;
        return this;
    }

    public SuperButton setShapeGradientEndColor(int color) {
        gradientEndColor = color;
        return this;
    }

    /** Builds the shape from the recorded values; gradient colors win over the solid color. */
    public SuperButton setUseShape() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shapeType);
        if (gradientStartColor != null && gradientEndColor != null) {
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            drawable.setColors(gradientCenterColor != null
                    ? new int[]{gradientStartColor, gradientCenterColor, gradientEndColor}
                    : new int[]{gradientStartColor, gradientEndColor});
        } else if (solidColor != null) {
            drawable.setColor(solidColor);
        }
        setBackground(drawable);
        return this;
    }
}
