package com.galrilor.camera.jiaoshe.vm

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {

    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Runs the block on the main thread; it is cancelled when the view model is cleared. */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job = uiScope.launch { block() }

    override fun onCleared() {
        super.onCleared()
        uiScope.cancel()
    }
}
