/*
 * Checks for an app update. getMainUpdate sends the request through the repository on the IO
 * dispatcher inside launchUI. Back on the launching context it either stores the UpdateBean in the
 * LiveData returned by getData() or shows a short failure toast.
 */
package com.galrilor.camera.jiaoshe.vm

import androidx.lifecycle.MutableLiveData

import com.galrilor.camera.jiaoshe.bean.ResultData
import com.galrilor.camera.jiaoshe.bean.UpdateBean
import com.galrilor.camera.jiaoshe.bean.UpdateRequest
import com.galrilor.camera.jiaoshe.repository.MainRepository
import com.galrilor.camera.jiaoshe.util.ToastUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class MainViewModel(
    private val mainRepository: MainRepository
) : BaseViewModel() {

    private val data = MutableLiveData<UpdateBean>()

    fun getData(): MutableLiveData<UpdateBean> {
        return data
    }

    fun getMainUpdate(body: UpdateRequest): Job = launchUI {
        withContext(Dispatchers.IO) { mainRepository.getUpdate(body) }.also {
            // Any non-Success result is a failed request: it says so and leaves data unchanged.
            if (it is ResultData.Success) {
                // Setting value, unlike postValue, must happen on the main thread, so launchUI's
                // context must be the main one for this line.
                data.value = it.data
            } else {
                ToastUtils.showShort("检查更新失败，请稍后重试")
            }
        }

    }

    /**
     * 0..8 sums to 36, times 5 gives 180.
     */
    fun sumScaledBy5(): Long = (0 until 9).sumOf { it.toLong() * 5 }

}
