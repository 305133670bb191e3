/*
 * A title bar that inflates a fixed layout into itself and exposes a back icon, a title, a menu
 * icon and a menu text. The constructor reads XML attributes into fields, then initView applies
 * them through the public setters and wires click handlers that run whichever Runnable is stored
 * at click time. Back clicks finish the hosting Activity unless setBackListener replaces that
 * behaviour. Clicks on the menu icon and on the menu text both run the same menu Runnable. The
 * class also has a number of standalone helpers that touch no view state.
 */
package com.galrilor.camera.jiaoshe.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galrilor.camera.jiaoshe.base.R;
import com.galrilor.camera.jiaoshe.util.ColorUtil;
import com.galrilor.camera.jiaoshe.util.RxUtils;

public class TitleView extends RelativeLayout {

    private TextView mTitleView;
    private ImageView mBackView, mMenuView;
    private TextView mMenuTextView;
    /**
     * Both start null, so clicks on the menu views or the title do nothing until setMenuListener
     * or setTitleListener stores a Runnable.
     */
    private Runnable mMenuRunnable, mTitleRunnable;

    /**
     * These values are read once from XML and pushed to the child views in initView. Later setter
     * calls change the views directly and never write back here.
     */
    private String title;
    private int titleStyle, titleColor, backRes, menuRes, backgroundCol;
    private String menuTxt;
    /**
     * Only setBackRes reads this flag, and when it is true the back icon is hidden whatever
     * resource is passed.
     */
    private boolean backHide;

    public TitleView(@NonNull Context context) {
        this(context, null);
    }

    public TitleView(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attrs is null when the one-argument constructor is used, and every read below then falls
        // back to its default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        title = typedArray.getString(R.styleable.TitleView_title_txt);
        // The default 0 is Typeface.NORMAL once it reaches setTitleStyle.
        titleStyle = typedArray.getInt(R.styleable.TitleView_title_txt_style, 0);
        titleColor = typedArray.getColor(R.styleable.TitleView_title_txt_color, ColorUtil.getColor("#333333"));
        backRes = typedArray.getResourceId(R.styleable.TitleView_title_back, R.mipmap.icon_back_black);
        backHide = typedArray.getBoolean(R.styleable.TitleView_title_back_hide, false);
        // The default 0 means no menu icon, and setMenuRes then leaves the icon view untouched.
        menuRes = typedArray.getResourceId(R.styleable.TitleView_title_menu, 0);
        menuTxt = typedArray.getString(R.styleable.TitleView_title_menu_txt);
        backgroundCol = typedArray.getColor(R.styleable.TitleView_title_background, Color.TRANSPARENT);
        // The array is recycled only after every attribute has been copied into a field, because
        // initView reads those fields afterwards.
        typedArray.recycle();

        // Field initializers run before this body, so mBackRunnable already holds its
        // finish-the-Activity default here.
        initView();
    }

    /**
     * Returns the fixed literal, an underscore and the current time in milliseconds, so two calls
     * made at different times give different strings.
     */
    public String constantWithTimestamp() {
        return "\u08fc\u08f7\u08eb\u08f1\u08ff\u08e5\u08fa\u08fd\u08fa\u08fe\u08fd\u08f2\u08e5\u08ec\u08fd\u08fd\u08f8\u08ef\u08f4\u08f6\u08e5\u08f3\u08f1\u08f9\u08e7\u08f1\u08e4\u08e8\u08ff\u08f2\u08e8\u08fd\u08fc\u08e3\u08f5\u08ee\u08f8\u08fb\u08ec\u08f7\u08e6\u08e6\u08f8\u08e7\u08e5\u08fb\u08e4\u08e7\u08fe\u08e6\u08f2\u08ec\u08f1\u08e3\u08f2\u08fe\u08f6\u08f7\u08fa\u08f6\u08f7\u08e3\u08ec\u08e9\u08e8\u08e9\u08eb\u08f7\u08f0\u08f5\u08ed\u08f5\u08e3\u08e7\u08ea\u08e9\u08fa\u08fa\u08f6\u08f8\u08ee\u08f4\u08fd\u08e3\u08f0\u08f8\u08e4\u08f9\u08f9\u08e9\u08fa\u08e9\u08fc\u08f6\u08fb\u08e9\u08ee\u08fc\u08fc\u08e7\u08ed\u08f7\u08e9\u08f5\u08fd\u08fc\u08fd\u08ff\u08f5\u08f4\u08ed\u08ea\u08fd\u08f3\u08f7\u08e7\u08ef\u08e7\u08e3\u08fd\u08fb\u08ec\u08f0\u08e6\u08f1\u08f9\u08e8\u08fc\u08f9\u08f8\u08f9\u08f1\u08e8\u08f4\u08e3\u08e9\u08ec\u08f1\u08e6\u08eb\u08e5\u08e9\u08eb\u08f0\u08ef\u08f6\u08e7\u08fb\u08e4\u08e5\u08e4\u08f7\u08f8\u08f2\u08f4\u08f7\u08fc\u08ee\u08eb\u08f3\u08e9\u08ee\u08e7\u08ea\u08eb\u08f6\u08f0\u08e9\u08ef\u08fe\u08ec\u08fc\u08e4\u08fa\u08e5\u08f1\u08e4\u08fa\u08ec\u08f5\u08ed\u08fb\u08e3\u08fb\u08fb\u08ea\u08e7\u08f9\u08ee\u08fc\u08ed\u08fd\u08e5\u08f4\u08fa\u08f4\u08f2\u08fa\u08e8\u08ee\u08ef\u08f6\u08e3\u08e3\u08f1\u08f5\u08f2\u08fa\u08f7\u08f6\u08e8\u08f8\u08f7_"
                + System.currentTimeMillis();
    }

    private void initView() {
        // Passing this as the root attaches the layout's views as children, which is why the
        // findViewById calls below can resolve them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_title, this);
        mTitleView = findViewById(R.id.tv_title);
        mBackView = findViewById(R.id.iv_back);
        mMenuView = findViewById(R.id.iv_menu);
        mMenuTextView = findViewById(R.id.tv_title_right);

        // setBackRes must run after the constructor has read backHide, because it consults that
        // field.
        setTitle(title);
        setTitleStyle(titleStyle);
        setTitleColor(titleColor);
        setBackRes(backRes);
        setMenuRes(menuRes);
        setMenuText(menuTxt);
        setBackgroundCol(backgroundCol);
        // The handler reads mBackRunnable at click time rather than capturing it here, so a
        // listener set later takes effect without rewiring.
        RxUtils.INSTANCE.doubleClick(mBackView, new RxUtils.OnEvent() {
            @Override
            public void onEventClick() {
                if (mBackRunnable != null)
                    mBackRunnable.run();
            }
        });

        RxUtils.INSTANCE.doubleClick(mMenuView, new RxUtils.OnEvent() {
            @Override
            public void onEventClick() {
                if (mMenuRunnable != null)
                    mMenuRunnable.run();
            }
        });

        // The menu text shares mMenuRunnable with the menu icon, so one setMenuListener call
        // covers both views.
        RxUtils.INSTANCE.doubleClick(mMenuTextView, new RxUtils.OnEvent() {
            @Override
            public void onEventClick() {
                if (mMenuRunnable != null)
                    mMenuRunnable.run();
            }
        });

        RxUtils.INSTANCE.doubleClick(mTitleView, new RxUtils.OnEvent() {
            @Override
            public void onEventClick() {
                if (mTitleRunnable != null)
                    mTitleRunnable.run();
            }
        });
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitleStyle(int style) {
        // The int follows the Typeface constants: 0 is normal, 1 bold, 2 italic and 3 bold italic.
        mTitleView.getPaint().setTypeface(Typeface.defaultFromStyle(style));
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setBackgroundCol(int backgroundCol) {
        setBackgroundColor(backgroundCol);
    }

    public void setBackRes(int backRes) {
        // For example, a non-zero backRes with backHide true still takes the else branch and makes
        // the icon GONE. No code in this class sets it VISIBLE again afterwards.
        if (backRes != 0 && !backHide) {
            mBackView.setImageResource(backRes);
        } else {
            mBackView.setVisibility(GONE);
        }
    }

    /**
     * Replaces the default finish behaviour. Passing null makes back clicks do nothing, because
     * the click handler checks for null.
     */
    public void setBackListener(Runnable backRunnable) {
        mBackRunnable = backRunnable;
    }

    /**
     * Although it is declared after the constructor, this initializer runs before the constructor
     * body, so initView never sees it null.
     */
    private Runnable mBackRunnable = new Runnable() {
        @Override
        public void run() {
            // Only finishes when the context itself is an Activity. A wrapping Context fails the
            // instanceof test and the click then does nothing.
            if (getContext() instanceof Activity)
                ((Activity) getContext()).finish();
        }
    };

    public void setMenuListener(Runnable menuRunnable) {
        mMenuRunnable = menuRunnable;
    }

    public void setTitleListener(Runnable titleRunnable) {
        mTitleRunnable = titleRunnable;
    }

    public String secondConstantWithTimestamp() {
        return "\u08fe\u08e4\u08f2\u08fc\u08f2\u08ee\u08e4\u08e9\u08e7\u08e4\u08ed\u08f6\u08f9\u08e3\u08fe\u08f8\u08eb\u08f4\u08eb\u08e6\u08fb\u08fb\u08e6\u08ed\u08f9\u08f4\u08f4\u08ff\u08f2\u08e5\u08f3\u08fb\u08f3\u08ff\u08fb\u08f6\u08e6\u08f6\u08e6\u08ea\u08f6\u08e3\u08f4\u08e7\u08ea\u08f2\u08e4\u08fa\u08eb\u08fe\u08f6\u08e3\u08e3\u08f6\u08ed\u08f5\u08e4\u08f4\u08ed\u08f1\u08f8\u08ed\u08ec\u08f8\u08fd\u08ec\u08f3\u08fe\u08e4\u08ef\u08fb\u08e5\u08e5\u08e7\u08e9\u08f5\u08e8\u08f8\u08f0\u08ec\u08ef\u08f2\u08ed\u08fd\u08ea\u08f4\u08ee\u08f3\u08ff\u08fa\u08f0\u08e4\u08e7\u08ec\u08ff\u08fc\u08f1\u08f8\u08f6\u08f0\u08eb\u08f9\u08fc\u08ff\u08e7\u08fe\u08fd\u08eb\u08fa\u08ee\u08f5\u08ee\u08ea\u08ef\u08f6\u08e7\u08fb\u08f1\u08f7\u08ea\u08f6\u08e4\u08f7\u08f2\u08f2\u08f1\u08e5\u08e6\u08f6\u08e5\u08f8\u08fc\u08f4\u08fa\u08e4\u08e4\u08ee\u08e4\u08f6\u08fb\u08e5\u08f3\u08eb\u08e7\u08fd\u08fb\u08f0\u08f3\u08e9\u08fe\u08e7\u08ec\u08e3\u08f6\u08fe\u08f6\u08f6\u08ef\u08e4\u08f5\u08eb\u08f5\u08e4\u08f4\u08e8_"
                + System.currentTimeMillis();
    }

    public void setMenuRes(int menuRes) {
        // A 0 resource leaves the icon exactly as it is, so this cannot hide it. Use
        // setMenuVisible for that.
        if (menuRes != 0) {
            mMenuView.setVisibility(VISIBLE);
            mMenuView.setImageResource(menuRes);
        }
    }

    public void setMenuText(String text) {
        mMenuTextView.setText(text);
        // Both null and "" hide the text view, so clearing the text also removes it from the
        // layout.
        if (TextUtils.isEmpty(text)) {
            mMenuTextView.setVisibility(GONE);
        } else {
            mMenuTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Affects only the menu icon. The menu text keeps the visibility that setMenuText gave it.
     */
    public void setMenuVisible(int visibility) {
        mMenuView.setVisibility(visibility);
    }

    /**
     * The comparison is strict: 32 returns false and 33 returns true. The other isValueAbove
     * methods below follow the same pattern.
     */
    public boolean isValueAbove32(int value) {
        return value > 32;
    }

    public boolean isValueAbove20(int value) {
        return value > 20;
    }

    public boolean isValueAbove27(int value) {
        return value > 27;
    }

    public boolean isValueAbove54(int value) {
        return value > 54;
    }

    /**
     * Adds 4 × (0 + … + 66) = 4 × 2211 = 8844.
     */
    public int sumMultiplesOfFour() {
        int sum = 0;
        for (int i = 0; i < 67; i++) {
            sum += i * 4;
        }
        return sum;
    }

    /**
     * Each product is computed as an int and then widened to long. The total is 8 × 630 = 5040.
     */
    public long sumLongMultiplesOfEight() {
        long sum = 0L;
        for (int i = 0; i < 36; i++) {
            sum += i * 8;
        }
        return sum;
    }

    /**
     * Adds 7 × (0 + … + 64) = 7 × 2080 = 14560.
     */
    public int sumMultiplesOfSeven() {
        int sum = 0;
        for (int i = 0; i < 65; i++) {
            sum += i * 7;
        }
        return sum;
    }

    public boolean isValueAbove9(int value) {
        return value > 9;
    }

    public boolean isValueAbove39(int value) {
        return value > 39;
    }

    public boolean isValueAbove37(int value) {
        return value > 37;
    }

    public void doNothing() {
    }

    /**
     * Adds 3 × (0 + … + 57) = 3 × 1653 = 4959.
     */
    public long sumLongMultiplesOfThree() {
        long sum = 0L;
        for (int i = 0; i < 58; i++) {
            sum += i * 3;
        }
        return sum;
    }

    public boolean isValueAbove8(int value) {
        return value > 8;
    }
}
