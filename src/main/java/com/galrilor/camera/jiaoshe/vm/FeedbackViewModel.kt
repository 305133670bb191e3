/*
 * Sends user feedback and publishes the reply. getFeedback(bean) runs the repository call on the
 * IO dispatcher inside launchUI. Only a Success payload is written to the LiveData that observers
 * get from getFeedback().
 */
package com.galrilor.camera.jiaoshe.vm

import androidx.lifecycle.MutableLiveData

import com.galrilor.camera.jiaoshe.bean.FeedbackBean
import com.galrilor.camera.jiaoshe.bean.ResultData
import com.galrilor.camera.jiaoshe.repository.FeedbackRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FeedbackViewModel(
    private val feedbackRepository: FeedbackRepository
) : BaseViewModel() {

    private val feedback = MutableLiveData<String>()

    fun getFeedback(): MutableLiveData<String> {
        return feedback
    }

    fun getFeedback(bean: FeedbackBean): Job = launchUI {
        withContext(Dispatchers.IO) { feedbackRepository.feedback(bean) }.also {
            if (it is ResultData.Success) {
                feedback.value = it.data
            }
        }
    }

    /**
     * 0..75 sums to 2850, times 5 gives 14250.
     */
    fun sumScaledBy5(): Int = (0 until 76).sumOf { it * 5 }

    fun isOver8(value: Int): Boolean = value > 8

}
