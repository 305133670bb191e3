/*
 * Sets up the app process in a fixed order. The application is stored as the global context first,
 * because MmkvUtil reaches its store through it and the channel is written just after. Then
 * ARouter gets its own route group and the notebook routes, and Koin gets the data layer and view
 * models.
 */
package com.galrilor.camera.jiaoshe.app

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.galrilor.camera.jiaoshe.notebook.NotebookActivity
import com.galrilor.camera.jiaoshe.notebook.NotebookFragmentApi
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
        /**
         * Set at the top of onCreate; any read before that throws, as the property is lateinit.
         */
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
        // The channel goes with every request to the app's server.
        MmkvUtil.set("cpt_chl", ChannelUtil.getChannel(this))
        // No annotation processor and no class scan here: ARouter's own services (its interceptor
        // service is fetched during init) and the app's routes are registered in code.
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        ARouter.init(this)
        // Both notebook routes are in group "notebook". The tab list reaches the notebook fragment
        // by the "/notebook/api" path.
        ARouter.getInstance().addRouteGroup {
            it["/notebook/main"] = RouteMeta.build(RouteType.ACTIVITY, NotebookActivity::class.java, "/notebook/main", "notebook", null, -1, Int.MIN_VALUE)
            it["/notebook/api"] = RouteMeta.build(RouteType.FRAGMENT, NotebookFragmentApi::class.java, "/notebook/api", "notebook", null, -1, Int.MIN_VALUE)
        }
        // Stops any Koin instance already started in this process, so startKoin below does not
        // throw.
        stopKoin()
        startKoin {
            androidContext(this@MyApplication)
            modules(module {
                // One RemoteDataSource is shared by both repositories, which get it by type
                // through get().
                single { RemoteDataSource() }
                single { MainRepository(get()) }
                single { FeedbackRepository(get()) }
                // Each view model owner gets its own instance, built with the repository singleton
                // of the matching type.
                viewModel { MainViewModel(get()) }
                viewModel { FeedbackViewModel(get()) }
            })
        }
    }
}
