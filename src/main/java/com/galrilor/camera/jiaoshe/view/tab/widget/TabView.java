/*
 * Shows one tab cell, an image over a label, inflated from the item_tab layout. init stores the
 * TabBean and sets the label text, and onSelectChange swaps the image and text color between the
 * bean's selected and unselected values. init must come before onSelectChange, because
 * onSelectChange reads the stored bean without a null check. The image is first set by
 * onSelectChange, not by init.
 */
package com.galrilor.camera.jiaoshe.view.tab.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilor.camera.jiaoshe.base.R;
import com.galrilor.camera.jiaoshe.view.tab.bean.TabBean;

public class TabView extends RelativeLayout {
    private ImageView mImageView;
    private TextView mTextView;
    /**
     * Set by init and read by every onSelectChange call for its image resources and colors.
     */
    private TabBean mTabBean;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public String getStampedTag() {
        return "\u08eb\u08f9\u08e5\u08f0\u08ed\u08e6\u08fc\u08ed\u08f4\u08e9\u08ec\u08f9\u08fd\u08e4\u08fa\u08fb\u08eb\u08f1\u08ec\u08f1\u08f2\u08f6\u08f5\u08fc\u08e3\u08eb\u08e7\u08eb\u08e3\u08ee\u08ef\u08ee\u08f6\u08f6\u08e6\u08f4\u08f6\u08f0\u08ff\u08e7\u08fc\u08e7\u08ea\u08f4\u08ee\u08ee\u08f3\u08e3\u08ee\u08f5\u08fa\u08fe\u08ed\u08ed\u08ee\u08ed\u08f6\u08ea\u08e6\u08fd\u08f6\u08fa\u08f9\u08fd\u08f8\u08f1\u08ff\u08e3\u08e7\u08f1\u08ef\u08f8\u08f0\u08e6\u08ec\u08f8\u08fd\u08ed\u08e8\u08f5\u08e7\u08ea\u08e8\u08ee\u08f2\u08f0\u08f6\u08f1\u08ea\u08e6\u08f6\u08fe\u08f0\u08e7\u08fb\u08e8\u08e9\u08ea\u08ff\u08ea\u08f3\u08e5\u08fd\u08fc\u08ed\u08e6\u08e7\u08f0\u08f7\u08fb\u08e5\u08f0\u08e4\u08f1\u08ec\u08f5\u08f7\u08f8\u08f9\u08e6\u08e5\u08f8\u08fd\u08f6\u08fc\u08f3\u08e7\u08ed\u08e9\u08fe\u08e9\u08ea\u08f2\u08f6\u08e5\u08e6\u08e9\u08fd\u08eb\u08fd\u08fd\u08f3\u08f6\u08f8\u08f1\u08e9\u08fb\u08f5\u08f7\u08ea\u08eb\u08e6\u08e8\u08e6\u08fa\u08ff\u08fb\u08ec\u08e9\u08fa\u08eb\u08e7\u08ed\u08f1\u08e6\u08f4\u08fa\u08fa\u08f1\u08e8\u08fe\u08f0\u08f0\u08f7\u08e9\u08e9\u08f4\u08fa\u08e7\u08f4\u08ee\u08ee\u08eb\u08ef\u08e6\u08e8\u08ed\u08eb\u08e9\u08f4\u08f5\u08ef\u08f6\u08fb\u08f1\u08f1\u08f6\u08f4\u08f6\u08f2\u08e5\u08f5\u08ed\u08e8\u08e3\u08f0\u08ed\u08fa\u08fc\u08fd\u08e9\u08fb\u08e7\u08ef\u08f2\u08ea\u08ef\u08eb\u08e8\u08f1\u08e4\u08ec\u08e3\u08e9\u08f6\u08e3\u08f7\u08fb\u08f7\u08f8\u08ed\u08e5\u08f7\u08ee\u08f6\u08e5\u08ef\u08fc\u08e8\u08f7\u08f6\u08e8\u08fe\u08fd\u08fb\u08f6\u08f0\u08ee\u08e4\u08e4\u08f0\u08ec\u08fd\u08fd\u08ff\u08ec\u08ec\u08fc\u08f5\u08ec\u08fb\u08fe\u08f0\u08f6\u08f4\u08e7\u08e6\u08fc\u08f3\u08e4\u08fb\u08ea\u08f9\u08e4\u08e7\u08f5\u08f1\u08e3\u08e7\u08f7\u08ea\u08e6\u08f1\u08ff\u08eb\u08ea\u08fe\u08ef\u08eb\u08fb\u08f5\u08fb\u08fb\u08e3\u08ea\u08fd\u08ec\u08f1\u08fc\u08ef\u08fc\u08e8\u08f5\u08f8\u08f6\u08ed\u08f5\u08ec\u08e6\u08f4\u08ec\u08ec\u08ef\u08fe\u08f9\u08f9\u08fb\u08f3\u08f3\u08e7\u08fc\u08e7\u08e9\u08f2\u08e9\u08f4\u08e5\u08e6\u08fc\u08e5\u08fa\u08f6\u08e5\u08f6\u08f7\u08ef\u08ec\u08ff\u08f5\u08e4\u08f9\u08e4\u08f8\u08eb\u08fc\u08e8\u08ec\u08f9\u08ea\u08ed\u08ea_"
                + System.currentTimeMillis();
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout's views directly to this tab, which is why
        // findViewById finds them right after.
        LayoutInflater.from(getContext()).inflate(R.layout.item_tab, this);
        mTextView = findViewById(R.id.tab_msg);
        mImageView = findViewById(R.id.tab_image);
    }

    public void init(TabBean tabBean) {
        this.mTabBean = tabBean;
        // A null bean or a null or empty label leaves the layout's default text in place, though
        // the bean is still stored.
        if (tabBean != null && !TextUtils.isEmpty(tabBean.txt) && mTextView != null) {
            mTextView.setText(tabBean.txt);
        }
    }

    /**
     * Called on every tab after each selection, with true only for the chosen one, so exactly one
     * tab shows the selected image and color and the rest revert to normal.
     */
    public void onSelectChange(boolean isSelected) {
        if (isSelected) {
            if (mImageView != null) {
                mImageView.setImageResource(mTabBean.selectImgRes);
            }
            if (mTextView != null) {
                mTextView.setTextColor(mTabBean.selectColor);
            }
        } else {
            if (mImageView != null) {
                mImageView.setImageResource(mTabBean.normalImgRes);
            }
            if (mTextView != null) {
                mTextView.setTextColor(mTabBean.normalColor);
            }
        }
    }

    public long computeLongStepSum7() { long sum = 0; for (int i = 0; i < 54; i++) { sum += i * 7; } return sum; }

    public void clearState() {}

    /**
     * The comparison is strict: 66 gives false and 67 gives true.
     */
    public boolean isAboveThreshold(int value) { return value > 66; }

    public void releaseResources() {}

    public int computeStepSum9Short() { int sum = 0; for (int i = 0; i < 35; i++) { sum += i * 9; } return sum; }

    public void resetState() {}

}
