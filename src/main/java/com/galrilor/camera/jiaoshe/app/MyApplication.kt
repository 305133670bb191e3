package com.galrilor.camera.jiaoshe.app

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.galrilor.camera.jiaoshe.repository.FeedbackRepository
import com.galrilor.camera.jiaoshe.repository.MainRepository
import com.galrilor.camera.jiaoshe.repository.RemoteDataSource
import com.galrilor.camera.jiaoshe.util.ChannelUtil
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.vm.FeedbackViewModel
import com.galrilor.camera.jiaoshe.vm.MainViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class MyApplication : Application() {

    companion object {
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
        // The channel goes with every request to the app's server.
        MmkvUtil.set("cpt_chl", ChannelUtil.getChannel(this))
        ARouter.init(this)
        stopKoin()
        startKoin {
            androidContext(this@MyApplication)
            modules(module {
                single { RemoteDataSource() }
                single { MainRepository(get()) }
                single { FeedbackRepository(get()) }
                viewModel { MainViewModel(get()) }
                viewModel { FeedbackViewModel(get()) }
            })
        }
    }
}
