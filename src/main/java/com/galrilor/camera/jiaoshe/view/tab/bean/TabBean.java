/*
 * Holds the data for one bottom tab: its label, the image resource and text color for the
 * unselected and selected states, and the class name or route plus page key used to build the
 * tab's fragment.
 */
package com.galrilor.camera.jiaoshe.view.tab.bean;

import com.galrilor.camera.jiaoshe.app.MyApplication;
import com.galrilor.camera.jiaoshe.base.R;
import com.galrilor.camera.jiaoshe.util.ColorUtil;

public class TabBean {
    public int normalImgRes, selectImgRes;
    public int normalColor, selectColor;
    public String txt, clzName, pageKey;

    public TabBean(String txt, int normalImgRes, int selectImgRes, int normalColor, int selectColor, String clzName, String pageKey) {
        this.txt = txt;
        this.normalImgRes = normalImgRes;
        this.selectImgRes = selectImgRes;
        this.normalColor = normalColor;
        this.selectColor = selectColor;
        this.clzName = clzName;
        this.pageKey = pageKey;
    }

    /**
     * Takes the same values minus the colors, using a fixed light grey for the unselected state
     * and the app's accent color for the selected state; it reads the accent through the
     * application context, so that context must already be set when this runs.
     */
    public TabBean(String txt, int normalImgRes, int selectImgRes, String clzName, String pageKey) {
        this.txt = txt;
        this.normalImgRes = normalImgRes;
        this.selectImgRes = selectImgRes;
        normalColor = ColorUtil.getColor("#cccccc");
        selectColor = MyApplication.Companion.getCONTEXT().getColor(R.color.colorAccent);
        this.clzName = clzName;
        this.pageKey = pageKey;
    }
}
