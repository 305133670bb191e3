/*
 * An AppCompatTextView whose rounded background comes from a RoundViewDelegate, made right after
 * the super constructor from the same attrs. Every layout pass rebuilds the background. With the
 * half-height flag on, a radius set through getDelegate lasts only until the next layout, which
 * replaces it with half the height.
 */
package com.galrilor.camera.jiaoshe.view.roundview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * TextView with a rounded background from RoundViewDelegate.
 */
public class RoundTextView extends androidx.appcompat.widget.AppCompatTextView {
    private final RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Integer half of the height: a 33 px view gets a 16 px radius.
        if (delegate.isRadiusHalfHeight()) {
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            delegate.setBgSelector();
        }
    }
}
