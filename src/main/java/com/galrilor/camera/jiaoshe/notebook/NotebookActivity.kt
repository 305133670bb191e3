/*
 * Hosts a NotebookFragment as this activity's fragment and always reports dark mode.
 */
package com.galrilor.camera.jiaoshe.notebook

import com.galrilor.camera.jiaoshe.ui.base.BaseFragmentActivity

class NotebookActivity : BaseFragmentActivity<NotebookFragment>() {


    override fun isDarkMode(): Boolean = true

    override fun initFragment(): NotebookFragment = NotebookFragment()

}
