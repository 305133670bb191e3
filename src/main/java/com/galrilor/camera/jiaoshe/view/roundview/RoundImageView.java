/*
 * An AppCompatImageView that delegates rounding to a RoundViewDelegate, using the same
 * square-measurement and post-layout corner logic as RoundFrameLayout. It also carries a few
 * standalone helpers that read no view state.
 */
package com.galrilor.camera.jiaoshe.view.roundview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * The delegate
     */
    private RoundViewDelegate delegate;

    /**
     * Returns a fixed literal, an underscore and the current time in milliseconds.
     */
    public String encodedKeyWithTimestamp() {
        return "\u08fa\u08f6\u08fb\u08f8\u08fa\u08f6\u08f1\u08e3\u08f1\u08f2\u08ea\u08eb\u08ef\u08e4\u08f6\u08e4\u08e6\u08f0\u08ef\u08f3\u08f1\u08e8\u08f0\u08e3\u08fa\u08f0\u08f4\u08fd\u08f5\u08fc\u08fe\u08e5\u08f0\u08fb\u08fe\u08e3\u08f9\u08fa\u08ed\u08eb\u08ea\u08fb\u08f0\u08e8\u08f4\u08e8\u08f8\u08fb\u08f4\u08e8\u08e7\u08fc\u08ef\u08f8\u08fd\u08fe\u08f2\u08ea\u08f7\u08ef\u08e6\u08fe\u08ec\u08ed\u08ee\u08f1\u08f8\u08fa\u08f3\u08f6\u08eb\u08f5\u08eb\u08ee\u08f7\u08ff\u08f3\u08f1\u08e7\u08e3\u08f9\u08f2\u08fb\u08f8\u08ec\u08e9\u08e4\u08fa\u08e7\u08f4\u08ff\u08f5\u08fc\u08ec\u08e4\u08fe\u08f5\u08e3\u08fe\u08fd\u08eb\u08ec\u08e6\u08ff\u08fc\u08fc\u08e7\u08ee\u08f4\u08f7\u08ff\u08ef\u08fe\u08fb\u08f0\u08ea\u08ec\u08f9\u08e5\u08ea\u08f4\u08f1\u08f4\u08ed\u08e5\u08ee\u08e6\u08f1\u08f1\u08fc\u08fd\u08f0\u08fc\u08e4\u08fd\u08f0\u08fc\u08f8\u08e3\u08f3\u08fe\u08f4\u08ec\u08fd\u08ec\u08e7\u08e7\u08ed\u08e7\u08eb\u08ed\u08eb\u08f3\u08fb\u08f1\u08ea\u08e9\u08e8\u08ec\u08ec\u08e6\u08e3\u08ea\u08f4\u08e5\u08fa\u08e7\u08f3_" + System.currentTimeMillis();
    }

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Assigned after super returns, so the delegate is null while the superclass constructor
        // runs.
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the previous layout, so the first measure pass is never squared.
        // After that, a previous 50×90 measures as exactly 90×90.
        if (delegate.isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
            int max = Math.max(getWidth(), getHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout runs first so that getHeight is current before the radius is derived from it.
        super.onLayout(changed, l, t, r, b);

        if (delegate.isRadiusHalfHeight()) {
            // Integer division: a height of 81 gives a radius of 40.
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            delegate.setBgSelector();
        }
    }

    public void doNothing() {
    }

    /**
     * Adds 2 × (0 + … + 34) = 2 × 595 = 1190, with each product computed as an int.
     */
    public long sumLongMultiplesOfTwo() {
        long sum = 0L;
        for (int i = 0; i < 35; i++) {
            sum += i * 2;
        }
        return sum;
    }

    /**
     * Adds 3 × (0 + … + 6) = 3 × 21 = 63.
     */
    public int sumMultiplesOfThree() {
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += i * 3;
        }
        return sum;
    }

    /**
     * The comparison is strict: 64 returns false and 65 returns true.
     */
    public boolean isValueAbove64(int value) {
        return value > 64;
    }
}
