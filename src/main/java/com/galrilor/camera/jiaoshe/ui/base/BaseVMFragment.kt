package com.galrilor.camera.jiaoshe.ui.base

import com.galrilor.camera.jiaoshe.vm.BaseViewModel

/**
 * A fragment backed by a view model: it is made before initView and observed after it.
 */
abstract class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {
    private lateinit var mViewModel: VM

    fun getMViewModel(): VM = mViewModel

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun onFragmentFirstVisible() {
        mViewModel = initVM()
        super.onFragmentFirstVisible()
        startObserve()
    }
}
