/*
 * A FrameLayout that hands its rounding settings to a RoundViewDelegate created in the
 * constructor. During measurement it can force itself square, and after each layout it either sets
 * the corner radius to half its height or asks the delegate to apply its background selector.
 * Because the delegate is assigned only after the superclass constructor returns, the measure and
 * layout overrides depend on measurement starting after construction.
 */
package com.galrilor.camera.jiaoshe.view.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundFrameLayout extends FrameLayout {

    /**
     * The delegate
     */
    private RoundViewDelegate delegate;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Created after super returns, so the delegate is null for the whole superclass
        // constructor.
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }
    /**
     * Returns a fixed literal, an underscore and the current time in milliseconds.
     */
    public String encodedTokenWithTimestamp() {
        return "\u08f5\u08ea\u08f2\u08ee\u08f8\u08e5\u08f0\u08f5\u08f1\u08e5\u08f2\u08f1\u08e6\u08e5\u08fa\u08ff\u08fe\u08fa\u08f1\u08ea\u08ee\u08f7\u08f2\u08ee\u08fd\u08f5\u08f9\u08f9\u08f1\u08f7\u08fd\u08f8\u08f2\u08fb\u08f4\u08e9\u08fd\u08e4\u08ff\u08f1\u08e3\u08e6\u08e4\u08e7\u08e3\u08f0\u08ff\u08ff\u08fa\u08f9\u08f9\u08f4\u08ea\u08ee\u08e3\u08fb\u08f2\u08ef\u08ff\u08ed\u08f9\u08f4\u08e4\u08e4\u08f0\u08e5\u08ea\u08f2\u08f3\u08ee\u08fe\u08fc\u08e3\u08e4\u08f7\u08e6\u08e4\u08f6\u08ed\u08fc\u08f3\u08fe\u08f0\u08e8\u08f8\u08f5\u08ea\u08f0\u08f9\u08fd\u08fb\u08f7\u08f7\u08e4\u08ff\u08ff\u08ed\u08f8\u08f7\u08e4\u08e4\u08e8\u08f4\u08fa\u08fe\u08fd\u08fd\u08ec\u08fd\u08f7\u08ef\u08ed\u08ee\u08e9\u08fa\u08f0\u08fe\u08f6\u08eb\u08f7\u08ed\u08fb\u08ff\u08f3\u08ff\u08f8\u08f9\u08e8\u08e3\u08f9\u08e8\u08f1\u08fd\u08f5\u08e6\u08e3\u08e5\u08fa\u08f1\u08fe\u08f1\u08ed\u08eb\u08fa\u08e3\u08ef\u08e9\u08f5\u08e9\u08ff\u08fb\u08e6\u08fd\u08ec\u08fe\u08fa\u08f0\u08e8\u08e9\u08f2\u08ec\u08f3\u08ec\u08fa\u08fc\u08ea\u08e6\u08fb\u08f8\u08fc\u08f3\u08ea\u08fd\u08eb\u08fb\u08f5\u08f1\u08e3\u08ff\u08ff\u08eb\u08ee\u08f8\u08f8\u08e8\u08ea\u08f6\u08f0\u08f7\u08f4\u08ec\u08f2\u08fa\u08f3\u08ff\u08f5\u08e7\u08e4\u08f6\u08e9\u08f3\u08f2\u08e9\u08f1\u08fc\u08e7\u08f6\u08e8\u08f5\u08fa\u08ec\u08f2\u08f3\u08fd\u08ed\u08ef\u08ea\u08f6\u08e5\u08fa\u08fe\u08fd\u08ea\u08e6\u08f9\u08ee\u08f5\u08f4\u08ef\u08fc\u08fa\u08f2\u08f7\u08e8\u08e7\u08f2\u08eb\u08f0\u08fe\u08f1\u08ee\u08e4\u08f1\u08f2\u08e7\u08f6\u08ea\u08f1\u08ed\u08f4\u08eb\u08fa\u08ef\u08f0\u08e3\u08f8\u08f9\u08fb\u08f3\u08f5\u08fb\u08ee\u08ec\u08e4\u08ff\u08fd\u08fd\u08ee\u08f3\u08f2\u08fd\u08ee\u08f1\u08fa\u08e5\u08fd\u08ed\u08fc\u08e5\u08ef\u08e6\u08e6\u08e4\u08ef\u08f1\u08f4\u08f1\u08f1\u08ef\u08f8\u08e6\u08e3\u08fb\u08f5\u08fb\u08e8\u08e7\u08ff\u08fb\u08ee\u08ed\u08f6\u08fd\u08e5\u08f3\u08e3\u08ec\u08f5\u08fc\u08f2\u08f0\u08e6\u08fb\u08ec\u08fa\u08e9\u08fd\u08f9\u08f8\u08e6\u08e5\u08f3\u08f0\u08fd\u08f2\u08f9\u08ec\u08f7\u08e4\u08f3\u08f5\u08f5\u08f2\u08fa\u08f2\u08f9\u08e8\u08f7\u08fd\u08f1\u08ef\u08fd\u08f0\u08fe\u08e6\u08e9\u08e5\u08ed\u08f9\u08f7\u08f7\u08f7\u08f0\u08e3\u08ee\u08e5\u08f9\u08f7\u08fe\u08fd\u08e5\u08e7\u08e6\u08f4\u08eb\u08f2\u08ff\u08fe\u08e8\u08f5\u08e9\u08ea\u08f2\u08f8\u08e8\u08e3\u08f2\u08e4\u08f2\u08e9\u08f4\u08f0\u08e8\u08ed\u08ff\u08f2\u08e3\u08e7_" + System.currentTimeMillis();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth and getHeight hold the size from the previous layout. On the first pass both
        // are 0, so the view is measured normally and only becomes square from a later pass.
        if (delegate.isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
            // For example, a previous size of 120×80 gives max 120, and both dimensions are then
            // measured as exactly 120.
            int max = Math.max(getWidth(), getHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Super runs first so that getHeight below reflects the bounds just assigned.
        super.onLayout(changed, l, t, r, b);

        if (delegate.isRadiusHalfHeight()) {
            // Integer division rounds down, so a height of 81 gives a radius of 40. A radius of
            // half the height makes the short ends fully round.
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            // Otherwise the delegate reapplies its background selector on every layout pass.
            delegate.setBgSelector();
        }
    }

    /**
     * The comparison is strict: 71 returns false and 72 returns true.
     */
    public boolean isValueAbove71(int value) {
        return value > 71;
    }

    public void doNothingFirst() {
    }

    public void doNothingSecond() {
    }

    public boolean isValueAbove42(int value) {
        return value > 42;
    }
}
