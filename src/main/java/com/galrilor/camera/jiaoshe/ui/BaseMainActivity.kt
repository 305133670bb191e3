/*
 * Hosts the main screen. It places the fragments from Constants.tabBeanList either behind a bottom
 * tab bar or as a single fragment. Start-up waits on the agreement dialog: consent starts the
 * foreground service, the notify receiver and a notification, and first-time users are sent to the
 * guide instead. A second back press within two seconds runs loadGGIn and then finishes.
 * Interstitial dismissals lead to a first-tip dialog or, on an isFromClear launch, a one-time
 * uninstall dialog. EventBus registration and the main-looper handler live from initView to
 * onDestroy.
 */
package com.galrilor.camera.jiaoshe.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.ContextCompat

import com.androidx.utils.PlateDeviceUtils
import com.androidx.utils.PlateRomUtils
import com.galrilor.camera.jiaoshe.app.MyApplication
import com.galrilor.camera.jiaoshe.dialog.AgreementDialog
import com.galrilor.camera.jiaoshe.dialog.UninstallDialog
import com.galrilor.camera.jiaoshe.ext.AppConfig
import com.galrilor.camera.jiaoshe.ext.BasisTaskImpl
import com.galrilor.camera.jiaoshe.ext.Constants
import com.galrilor.camera.jiaoshe.ext.LuckResultImpl
import com.galrilor.camera.jiaoshe.ext.loadGGIn
import com.galrilor.camera.jiaoshe.ext.showNotify
import com.galrilor.camera.jiaoshe.notify.ForegroundService
import com.galrilor.camera.jiaoshe.notify.NotifyReceiver
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.ui.splash.GuideActivity
import com.galrilor.camera.jiaoshe.util.AppUtils
import com.galrilor.camera.jiaoshe.util.ChannelUtil
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.ReflectUtil
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.SizeUtils
import com.galrilor.camera.jiaoshe.view.tab.bean.TabBean
import com.galrilor.camera.jiaoshe.view.tab.widget.TabLayoutView

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseMainActivity : BaseActivity() {

    var tabLayoutView: TabLayoutView? = null
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always toasts.
     */
    private var firstTime: Long = 0
    /**
     * Read from the launching intent in initView and cleared when the uninstall dialog is built,
     * so that dialog appears at most once per activity instance.
     */
    private var isFromClear = false
    var isbz: Boolean = false
    var loadTime: Long = 0
    /**
     * Bound to the main looper so delayed posts run on the UI thread; onDestroy clears it.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun setLayoutId(): Int = com.galrilor.camera.jiaoshe.base.R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroy. onEvent supplies the @Subscribe method that
        // EventBus needs for register to succeed.
        EventBus.getDefault().register(this)
        loadTime = System.currentTimeMillis()
        isFromClear = intent.getBooleanExtra("isFromClear", false)
        // 初始化 Tabs
        initTabs()
    }

    private fun initSdk() {
        AppUtils.checkEnable()
        BasisTaskImpl.uploadLaunchAndBj()
        LuckResultImpl.init(applicationContext, null)
        ReflectUtil.invokeMethod(null, "com.androidx.media.ContentProvider", "getTime", arrayOf<Class<*>>(), arrayOf<Any>())
    }

    /**
     * The first launch asks for consent; agreeing leads on to the guide until it has been seen.
     * Once agreed, the main screen starts the notifications.
     */
    override fun initData() {
        // Returning startNotify's Unit makes this an early exit, so the dialog is shown only while
        // consent is missing.
        if (AppConfig.isAgree()) return startNotify()
        AgreementDialog.showAgreementDialog(this, object : AgreementDialog.AgreementCallBack {
            override fun onAgree() {
                AppConfig.saveAgreement(true)
                // An unset is_guide reads as false here, so the guide opens and this activity
                // finishes without starting notifications.
                if (!MmkvUtil.getBoolean("is_guide")) {
                    startActivity(Intent(this@BaseMainActivity, GuideActivity::class.java))
                    finish()
                } else startNotify()
            }

            // Declining closes the screen without saving consent.
            override fun onDelay() {
                finish()
            }
        })
    }

    /** The ongoing notification, the receiver that refreshes it, and the heads-up banner. */
    private fun startNotify() {
        // ContextCompat calls startForegroundService on API 26 and above and startService below
        // that.
        ContextCompat.startForegroundService(this, Intent(this, ForegroundService::class.java))
        NotifyReceiver.register(applicationContext)
        showNotify(this)
    }

    fun initTabs() {
        val tabs: List<TabBean> = Constants.tabBeanList
        // Two or more tabs get a tab bar. Exactly one tab is added straight into fl_container with
        // no bar, and an empty list adds nothing.
        if (tabs.size > 1) {
            val tabLayoutView: TabLayoutView = TabLayoutView(this)
            this.tabLayoutView = tabLayoutView
            tabLayoutView.init(tabs, supportFragmentManager, com.galrilor.camera.jiaoshe.base.R.id.fl_container)
            // The bar spans the full width at 56dp tall, pinned to the bottom of root.
            val layoutParams: RelativeLayout.LayoutParams =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(56f))
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            this.findViewById<RelativeLayout>(com.galrilor.camera.jiaoshe.base.R.id.root).addView(tabLayoutView, layoutParams)
            // 给内容区域留出底部 Tab 的高度
            val containerParams = this.findViewById<FrameLayout>(com.galrilor.camera.jiaoshe.base.R.id.fl_container).layoutParams as ViewGroup.MarginLayoutParams
            containerParams.bottomMargin = SizeUtils.dp2px(56f)
            this.findViewById<FrameLayout>(com.galrilor.camera.jiaoshe.base.R.id.fl_container).layoutParams = containerParams
        } else if (tabs.size == 1) {
            // The !! throws if no fragment comes back for the tab's clzName and pageKey.
            val beginTransaction = supportFragmentManager.beginTransaction()
            // 添加一个 fragment
            beginTransaction.add(
                com.galrilor.camera.jiaoshe.base.R.id.fl_container,
                RxUtils.getFragmentByName(tabs.get(0).clzName, tabs.get(0).pageKey)!!
            ).commit()
        }
        // Set on every path, including an empty tab list.
        AppConfig.resources = resources
    }

    override fun onBackPressed() {
        val secondTime: Long = System.currentTimeMillis()
        // Example: the toast shows at 10000 ms. A press at 11500 (gap 1500) exits, while a press
        // at 12500 (gap 2500) toasts again and restarts the window.
        if (secondTime - this.firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            this.firstTime = secondTime
        } else {
            this.loadGGIn {
                // The broadcast needs a Huawei channel build, a Huawei ROM and a Harmony version
                // at or above 4.2.0.
                if (ChannelUtil.isHuawei(this@BaseMainActivity)) {
                    // compareTo is a plain string comparison, done character by character, so for
                    // example "4.2.1" and "5.0" pass and "4.1.9" does not.
                    if (PlateRomUtils.isHuaWei() &&
                        BasisTaskImpl.getHarmonyVersion().compareTo("4.2.0", false) >= 0
                    ) {
                        MyApplication.CONTEXT.sendBroadcast(Intent("background"))
                    }
                }
                // Finishing happens inside the loadGGIn callback, so the exit waits for it.
                this@BaseMainActivity.finish()
            }
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Drops any pending postDelayed runnable, such as the one from showDeviceManager, so it
        // cannot run after destroy.
        this.handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
    }

    var isClose = true
    private fun resetClose() {
        this.isClose = false
    }

    private fun showDeviceManager(isShow: Boolean = false) {
        if (!ChannelUtil.isBaidu(this)) {
            this.handler.postDelayed({
                // Uppercased so that a manufacturer reported as Honor or honor also matches.
                val manufacturer = PlateDeviceUtils.getManufacturer().uppercase(Locale.getDefault())
                // Example: an HONOR device on API 30 shows the interstitial only if task 3 is
                // false, while on API 33 it shows the interstitial regardless.
                if (("HONOR" == manufacturer && (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 33)) ||
                    !BasisTaskImpl.exeTaskEventResultBoolean(this, 3)
                ) {
                    this.showInterstitial(0)
                }
                // Clears every pending message on the shared handler, not just this runnable.
                this.handler.removeCallbacksAndMessages(null)
            }, 1500)
        }
    }

    fun showInterstitial(index: Int) {
    }

    private fun onInterstitialDismiss(index: Int) {
        // Index 0 with task 5 true leads to the first-tip dialog. The isFinishing and isDestroyed
        // checks keep a dialog from opening on a closing activity.
        if (index == 0 && BasisTaskImpl.exeTaskEventResultBoolean(null, 5)) {
            if (!isFinishing && !this.isDestroyed) {
                showFirstTipDialog()
            }
        } else {
            // Otherwise this applies only to an isFromClear launch: index 1 always qualifies, and
            // index 0 qualifies only when task 5 is false.
            if (isFromClear && ((!BasisTaskImpl.exeTaskEventResultBoolean(null, 5) && index == 0) || index == 1)) {
                // Cleared before showing, so later dismissals do not bring the dialog back.
                isFromClear = false
                val uninstallDialog = UninstallDialog(this)
                uninstallDialog.setDeleteListener(AppDetailsDeleteListener(this))
                if (!isFinishing && !this.isDestroyed) {
                    uninstallDialog.show()
                }
            }
        }
    }

    private fun showFirstTipDialog() {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded only to the tab bar, so with one tab or none nothing here receives the result.
        val layoutView: TabLayoutView? = this.tabLayoutView
        if (layoutView != null) {
            layoutView.onActivityResult(requestCode, resultCode, data)
            return
        }
    }

    open fun switchTab(index: Int, key: String? = null, value: String? = null) {
        if (key != null) {
            // The extra is stored on this activity's intent before the click. A null value still
            // sets the key.
            this.intent?.putExtra(key, value)
        }
        // Nothing happens if there is no tab bar or getChildAt gives null.
        this.tabLayoutView?.getChildAt(index)?.performClick()
    }

    /**
     * 接收 EventBus 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(str: String) {
    }


}
