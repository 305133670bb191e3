package com.galrilor.camera.jiaoshe.ui.base

import android.os.Bundle
import com.galrilor.camera.jiaoshe.vm.BaseViewModel

/**
 * An activity backed by a view model: it is made before initView and observed after it.
 */
abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {
    private lateinit var mViewModel: VM

    fun getMViewModel(): VM = mViewModel

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun initActivity(savedInstanceState: Bundle?) {
        mViewModel = initVM()
        super.initActivity(savedInstanceState)
        startObserve()
    }
}
