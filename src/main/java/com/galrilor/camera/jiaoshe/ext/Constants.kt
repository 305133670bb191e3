package com.galrilor.camera.jiaoshe.ext

import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.view.tab.bean.TabBean

object Constants {

    /** The page key of the tab on show; TabLayoutView sets it, the screens keep flags under it. */
    @JvmField
    var currentTabKey = ""

    /** The main screen's bottom tabs, in order. A name starting with "/" is an ARouter path. */
    val tabBeanList: List<TabBean> by lazy {
        listOf(
            TabBean("首页", R.mipmap.icon_tab_home_n, R.mipmap.icon_tab_home_s, "com.galrilor.camera.jiaoshe.camera.LifeTrackFragment", "tab_home"),
            TabBean("工具", R.mipmap.icon_tab_tools_n, R.mipmap.icon_tab_tools_s, "com.galrilor.camera.jiaoshe.tools.CameraFragment", "tab_tools"),
            TabBean("记事本", R.mipmap.icon_tab_notebook_n, R.mipmap.icon_tab_notebook_s, "/notebook/api", "tab_notebook"),
            TabBean("许愿", R.mipmap.icon_tab_wish_n, R.mipmap.icon_tab_wish_s, "com.galrilor.camera.jiaoshe.wish.WishFragment", "tab_wish"),
            TabBean("纸团", R.mipmap.icon_tab_dustbin_n, R.mipmap.icon_tab_dustbin_s, "com.galrilor.camera.jiaoshe.dustbin.DustbinFragment", "tab_dustbin")
        )
    }
}
