/*
 * Reads the RoundView attrs once, when constructed, into colours, stroke and radius. From them it
 * builds the owning view's background as a StateListDrawable of GradientDrawables. setBgSelector
 * replaces the background on each call, and setCornerRadius stores a new radius and rebuilds at
 * once. The press colours use Integer.MAX_VALUE as the marker for "not given", and a pressed state
 * is added only when at least one of them is set.
 */
package com.galrilor.camera.jiaoshe.view.roundview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.galrilor.camera.jiaoshe.base.R;

/**
 * Gives a view a rounded background from the RoundView attrs: colour, pressed colour, corner
 * radius, stroke; and the flags for a square view or a radius of half the height.
 */
public class RoundViewDelegate {
    private final View view;
    private final int backgroundColor;
    private final int backgroundPressColor;
    /**
     * Not final: setCornerRadius replaces it, as the Round views do on each layout when the
     * half-height flag is set.
     */
    private int cornerRadius;
    private final int strokeWidth;
    private final int strokeColor;
    private final int strokePressColor;
    private final boolean isRadiusHalfHeight;
    private final boolean isWidthHeightEqual;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        backgroundColor = ta.getColor(R.styleable.RoundView_rv_backgroundColor, Color.TRANSPARENT);
        backgroundPressColor = ta.getColor(R.styleable.RoundView_rv_backgroundPressColor, Integer.MAX_VALUE);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius, 0);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundView_rv_strokeWidth, 0);
        strokeColor = ta.getColor(R.styleable.RoundView_rv_strokeColor, Color.TRANSPARENT);
        strokePressColor = ta.getColor(R.styleable.RoundView_rv_strokePressColor, Integer.MAX_VALUE);
        isRadiusHalfHeight = ta.getBoolean(R.styleable.RoundView_rv_isRadiusHalfHeight, false);
        isWidthHeightEqual = ta.getBoolean(R.styleable.RoundView_rv_isWidthHeightEqual, false);
        // The TypedArray goes back to the pool here, so it must not be read after this line.
        ta.recycle();
    }

    public boolean isRadiusHalfHeight() {
        return isRadiusHalfHeight;
    }

    public boolean isWidthHeightEqual() {
        return isWidthHeightEqual;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        setBgSelector();
    }

    private GradientDrawable shape(int color, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        // With a zero width no stroke is drawn, so the stroke colours then have no effect.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, stroke);
        }
        return drawable;
    }

    /** Sets the background: the pressed colours while pressed, where they are given. */
    public void setBgSelector() {
        StateListDrawable bg = new StateListDrawable();
        if (backgroundPressColor != Integer.MAX_VALUE || strokePressColor != Integer.MAX_VALUE) {
            // Each missing press colour falls back to its normal one. With only
            // backgroundPressColor given, the pressed shape has that fill and the normal
            // strokeColor.
            bg.addState(new int[]{android.R.attr.state_pressed}, shape(
                    backgroundPressColor == Integer.MAX_VALUE ? backgroundColor : backgroundPressColor,
                    strokePressColor == Integer.MAX_VALUE ? strokeColor : strokePressColor));
        }
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state. It must therefore be added after the pressed one, or the pressed look never
        // shows.
        bg.addState(new int[]{}, shape(backgroundColor, strokeColor));
        view.setBackground(bg);
    }
}
