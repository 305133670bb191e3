/*
 * Shows settings by giving the fragment-hosting base activity a new SettingFragment.
 */
package com.galrilor.camera.jiaoshe.ui.mine

import com.galrilor.camera.jiaoshe.ui.base.BaseFragmentActivity

class SettingActivity : BaseFragmentActivity<SettingFragment>() {
    override fun initFragment(): SettingFragment {
        return SettingFragment()
    }
}
