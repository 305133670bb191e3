/*
 * Builds a horizontal bar of equal-width tabs from a list of TabBean and switches fragments inside
 * one container as tabs are clicked. init creates a TabView per bean and gives each a click
 * listener that hides the visible fragment, then shows the tab's cached fragment or creates it on
 * first visit, by route or by reflection. The listeners share the selected index, the per-position
 * fragment cache and the current fragment, and refresh every tab's look after each switch. init
 * ends by clicking the first tab so it starts selected, and activity results go only to the
 * visible fragment.
 */
package com.galrilor.camera.jiaoshe.view.tab.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galrilor.camera.jiaoshe.ext.Constants;
import com.galrilor.camera.jiaoshe.ui.base.BaseFragment;
import com.galrilor.camera.jiaoshe.util.SizeUtils;
import com.galrilor.camera.jiaoshe.view.tab.EmptyFragment;
import com.galrilor.camera.jiaoshe.view.tab.bean.TabBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabLayoutView extends LinearLayout {
    /**
     * -1 means no tab is selected, so the first click on any position, including the automatic one
     * in init, always passes the listener's same-tab check.
     */
    private int mCurrentItem = -1;
    /**
     * Caches fragments by tab position, so each tab's fragment is created and added once per init
     * and later only shown or hidden.
     */
    private Map<Integer, BaseFragment> fragmentMap = new HashMap<>();
    private BaseFragment mCurrentFragment;

    public TabLayoutView(Context context) {
        this(context, null);
    }

    public TabLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClipChildren(false);
        setBackgroundColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, SizeUtils.dp2px(55));
        params.gravity = Gravity.BOTTOM;
        setLayoutParams(params);
    }

    public void init(List<TabBean> tabList, FragmentManager fragmentManager, int containerId) {
        if (getContext() == null) {
            return;
        }
        // Drops the old tabs, selection and cache so that calling init again rebuilds the bar from
        // the new list.
        removeAllViews();
        mCurrentItem = -1;
        fragmentMap.clear();

        if (tabList == null) {
            return;
        }
        int tabCount = tabList.size();
        for (int i = 0; i < tabCount; i++) {
            TabView tab = new TabView(getContext());
            TabBean tabBean = tabList.get(i);
            tab.init(tabBean);
            // The lambda needs an effectively final copy of the loop index.
            int position = i;
            tab.setOnClickListener(v -> {
                // Clicking the tab that is already selected does nothing, so no empty transaction
                // is started.
                if (mCurrentItem == position) return;
                mCurrentItem = position;
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (mCurrentFragment != null) {
                    fragmentTransaction.hide(mCurrentFragment);
                }
                BaseFragment baseFragment = fragmentMap.get(position);
                if (baseFragment == null) {
                    // On a first visit the fragment is built and added to the container; on later
                    // visits only show is called above.
                    baseFragment = getFragmentByName(tabBean.clzName, tabBean.pageKey);
                    fragmentMap.put(position, baseFragment);
                    fragmentTransaction.add(containerId, baseFragment);
                } else {
                    fragmentTransaction.show(baseFragment);
                }
                mCurrentFragment = baseFragment;
                // Publishes the visible page's key globally so other code can tell which tab is
                // current.
                Constants.currentTabKey = baseFragment.getPageKey();
                updateSelected();
                // commitAllowingStateLoss lets a tab switch go through even after the host's state
                // has been saved, at the cost that such a change may not be restored.
                fragmentTransaction.commitAllowingStateLoss();
            });
            // Zero width with weight 1 splits the bar evenly; with four tabs each gets a quarter
            // of the width.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            addView(tab, params);

        }
        // callOnClick runs the first tab's listener directly, selecting position 0 and adding its
        // fragment; an empty list adds no tabs, so nothing is selected.
        if (getChildCount() > 0) {
            View firstTab = getChildAt(0);
            firstTab.callOnClick();
        }
    }

    /**
     * Any exception while building the fragment, such as a null name, an unknown class, a failed
     * cast or a null navigation result hitting setPageKey, falls back to an EmptyFragment, which
     * gets no page key.
     */
    private BaseFragment getFragmentByName(String clzName, String pageKey) {
        Class<?> clazz;
        try {
            // Names starting with "/" are ARouter paths, others are class names
            if (clzName.startsWith("/")) {
                BaseFragment fragment = (BaseFragment) ARouter.getInstance().build(clzName).navigation();
                fragment.setPageKey(pageKey);
                return fragment;
            }
            // Reflection needs a public no-argument constructor on the named class.
            clazz = Class.forName(clzName);
            BaseFragment fragment = (BaseFragment) clazz.newInstance();
            fragment.setPageKey(pageKey);
            return fragment;
        } catch (Exception e) {
            return new EmptyFragment();
        }
    }

    private void updateSelected() {
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            // Casts every child to TabView, which holds because init adds only TabViews.
            TabView tabView = (TabView) getChildAt(i);
            tabView.onSelectChange(mCurrentItem == i);
        }
    }

    public int computeStepSum7() { int sum = 0; for (int i = 0; i < 11; i++) { sum += i * 7; } return sum; }

    /**
     * Forwards the result only to the visible fragment; hidden tabs' fragments do not receive it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentFragment != null) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public int computeStepSum4() { int sum = 0; for (int i = 0; i < 37; i++) { sum += i * 4; } return sum; }

    public int computeStepSum9() { int sum = 0; for (int i = 0; i < 1; i++) { sum += i * 9; } return sum; }

    public long computeLongStepSum3() { long sum = 0; for (int i = 0; i < 57; i++) { sum += i * 3; } return sum; }

    public int computeStepSum7Short() { int sum = 0; for (int i = 0; i < 22; i++) { sum += i * 7; } return sum; }

    public long computeLongStepSum4() { long sum = 0; for (int i = 0; i < 75; i++) { sum += i * 4; } return sum; }

    public int computeStepSum2() { int sum = 0; for (int i = 0; i < 72; i++) { sum += i * 2; } return sum; }
}
