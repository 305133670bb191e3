/*
 * A RadioGroup that hands its background to a RoundViewDelegate, which reads the RoundView attrs.
 * Each onLayout rebuilds that background. When the delegate's half-height flag is set, the radius
 * becomes half the laid-out height, so the ends stay round when the height changes.
 */
package com.galrilor.camera.jiaoshe.view.roundview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RadioGroup with a rounded background from RoundViewDelegate.
 */
public class RoundRadioGroup extends android.widget.RadioGroup {
    private final RoundViewDelegate delegate;

    public RoundRadioGroup(Context context) {
        this(context, null);
    }

    public RoundRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (delegate.isRadiusHalfHeight()) {
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            delegate.setBgSelector();
        }
    }
}
