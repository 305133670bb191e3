/*
 * Shows one of four agreement pages in a WebView, picking its address by the "url" extra from a
 * cache of agreement addresses kept in MmkvUtil. onCreate sets the layout, then initData reads the
 * extras and runs initViewsAndEvents, which sets up the WebView and either loads a cached address
 * at once or calls getAgreementList. getAgreementList fetches every agreement address, refills the
 * cache and hands off to loadWebView, which picks the same page again and falls back to a fixed
 * error address. The running fetch is kept in agreementJob so that onDestroy can cancel it before
 * tearing the WebView down.
 */
package com.galrilor.camera.jiaoshe.ui.web

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.androidx.utils.PlateInsideActivityUtil
import com.androidx.utils.PlateMmkvUtils
import com.gyf.immersionbar.ImmersionBar
import com.galrilor.camera.jiaoshe.api.CommonRetrofitClient
import com.galrilor.camera.jiaoshe.api.NEW_URL
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.bean.AgreementResponse
import com.galrilor.camera.jiaoshe.ext.AppConfig
import com.galrilor.camera.jiaoshe.ext.BasisTaskImpl
import com.galrilor.camera.jiaoshe.ext.Constants
import com.galrilor.camera.jiaoshe.util.ChannelUtil
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.StatusBarUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 用户协议
 */
class UserActivity : AppCompatActivity() {

    /**
     * A value of 0 makes initViewsAndEvents fetch fresh addresses every time, and any other value
     * lets it use a cached address first.
     */
    private var mType: Int = 0
    /**
     * Holds a cache key such as "user_agreement", not an address; the when blocks match it against
     * four keys.
     */
    private var mUrl: String? = null
    private var mInitTitle: String? = null
    private var agreementJob: Job? = null

    fun performNoOpFirst() {}

    /**
     * Adds i times 8 for i from 0 to 54: 8 times 1485 gives 11880.
     */
    fun sumEightStepsTo55(): Long {
        var total = 0L
        for (i in 0..54) { total += i.toLong() * 8 }
        return total
    }

    fun performNoOpSecond() {}

    /**
     * Adds i times 3 for i from 0 to 9: 3 times 45 gives 135.
     */
    fun sumTripleStepsTo10(): Long {
        var total = 0L
        for (i in 0..9) { total += i.toLong() * 3 }
        return total
    }

    fun isValueOver72(number: Int): Boolean {
        return number > 72
    }

    /**
     * Adds i times 4 for i from 0 to 53: 4 times 1431 gives 5724.
     */
    fun sumQuadrupleStepsTo54(): Long {
        var total = 0L
        for (i in 0..53) { total += i.toLong() * 4 }
        return total
    }

    /**
     * Adds i times 10 for i from 0 to 16: 10 times 136 gives 1360.
     */
    fun sumTenStepsTo17(): Int {
        var total = 0
        for (i in 0..16) { total += i * 10 }
        return total
    }

    fun isValueOver49(number: Int): Boolean {
        return number > 49
    }

    /**
     * Adds i times 10 for i from 0 to 76: 10 times 2926 gives 29260.
     */
    fun sumTenStepsTo77(): Int {
        var total = 0
        for (i in 0..76) { total += i * 10 }
        return total
    }

    /**
     * Appends the current time in milliseconds to a fixed prefix, so two calls in the same
     * millisecond return the same string.
     */
    fun makeTimestampToken(): String {
        return "cyt_" + System.currentTimeMillis()
    }

    fun isValueOver29(number: Int): Boolean {
        return number > 29
    }

    fun makeTimestampKey(): String {
        return "clsdyfe_" + System.currentTimeMillis()
    }

    val webViewClient: WebViewClient = object : WebViewClient() {
    }

    val webChromeClient: WebChromeClient = object : WebChromeClient() {
        // Each page title reported by the WebView replaces the text of tv_title, so the header
        // follows the loaded page.
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle.text = title
        }
    }

    /**
     * 重写onCreate
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before initData, because every later step looks views up with
        // findViewById.
        setContentView(setLayoutId())
        try {
            // An exception from setting the orientation is swallowed, so the screen still opens.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }

        PlateInsideActivityUtil.getInstance().addActivity(this)

        initImmersionBar()
        initData()
        MmkvUtil.set(Constants.currentTabKey, true)
    }

    fun initImmersionBar() {
        //设置共同沉浸式样式
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init()
    }

    /**
     * 重写onPause
     */
    override fun onPause() {
        super.onPause()
        MmkvUtil.set("isFirst", true)
    }

    /**
     * Missing extras give an empty url and a type of 0, so the screen then fetches the list and
     * loadWebView falls into its else branch.
     */
    protected fun getBundleExtras(extras: Bundle) {
        mUrl = extras.getString("url", "")
        mInitTitle = extras.getString("title", "")
        mType = extras.getInt("type", 0)
    }

    protected fun initViewsAndEvents() {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtil.setPaddingSmart(this, rlTop)
        StatusBarUtil.darkMode(this, true)
        // The WebView gets its settings and clients before any loadUrl below, so the first page
        // already uses them.
        initWebView()
        if (mType == 0) {
            getAgreementList()
        } else {
            when (mUrl) {
                "user_agreement" -> {
                    PlateMmkvUtils.set("isAgreement", true)
                    // Opening either agreement records isAgreement. The click is uploaded only for
                    // channels ending in "Lm" or once the user has agreed; with no cached address,
                    // loadWebView uploads it after the fetch.
                    if((ChannelUtil.isEndsWithLm(this) || AppConfig.isAgree()) && !MmkvUtil.getString("user_agreement").isNullOrEmpty()){
                        BasisTaskImpl.uploadClickPriAgree()
                    }
                    if (!MmkvUtil.getString("user_agreement").isNullOrEmpty()) {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("user_agreement"))
                    } else {
                        getAgreementList()
                    }
                }

                "privacy_agreement" -> {
                    PlateMmkvUtils.set("isAgreement", true)
                    if((ChannelUtil.isEndsWithLm(this) || AppConfig.isAgree()) && !MmkvUtil.getString("privacy_agreement").isNullOrEmpty()){
                        BasisTaskImpl.uploadClickPriAgree()
                    }
                    if (!MmkvUtil.getString("privacy_agreement").isNullOrEmpty()) {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("privacy_agreement"))
                    } else {
                        getAgreementList()
                    }
                }

                "detailed_list_agreement" -> {
                    // The two list pages neither set isAgreement nor upload a click, unlike the
                    // two agreement pages above.
                    if (!MmkvUtil.getString("detailed_list_agreement").isNullOrEmpty()) {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("detailed_list_agreement"))
                    } else {
                        getAgreementList()
                    }
                }

                "sdk_list_agreement" -> {
                    if (!MmkvUtil.getString("sdk_list_agreement").isNullOrEmpty()) {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("sdk_list_agreement"))
                    } else {
                        getAgreementList()
                    }
                }
            }

        }
        initListener()
    }

    private fun getAgreementList() {
        // This runs on the main thread, so the view calls inside need no thread switch. onDestroy
        // cancels it.
        agreementJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                var apiResponse: List<AgreementResponse?>? = null
                // A new client is built for each fetch, on the NEW_URL base.
                val commonService = CommonRetrofitClient(NEW_URL).service
                val response = commonService.getAgreementConfig()
                apiResponse = response.data
                // The cache is written only for code 200 with a non-empty list. Null items are
                // skipped, and types other than 1, 2, 7 and 8 are ignored.
                if (response.code == 200) {
                    if (apiResponse?.isNotEmpty() == true) {//请求成功
                        // If two items share a type, the later one wins: types 2, 2 with addresses
                        // A and B leave B under "user_agreement".
                        apiResponse?.forEach {
                            if (it?.protocolType == 1) {//隐私协议
                                MmkvUtil.set("privacy_agreement", it.protocolUrl)
                            }
                            if (it?.protocolType == 2) {//用户协议
                                MmkvUtil.set("user_agreement", it.protocolUrl)
                            }
                            if (it?.protocolType == 7) {//sdk清单
                                MmkvUtil.set("sdk_list_agreement", it.protocolUrl)
                            }
                            if (it?.protocolType == 8) {//个人信息清单
                                MmkvUtil.set("detailed_list_agreement", it.protocolUrl)
                            }
                        }
                    }
                }
                // The page is loaded whether the request succeeds or fails, so the screen never
                // stays blank, unless the screen was closed first.
                loadWebView()
            } catch (e: Exception) {
                if (isActive) loadWebView()
            }
        }
    }

    /**
     * Runs after each fetch, so the page is chosen from the cache just refreshed. An empty or
     * missing entry loads a fixed error address instead.
     */
    private fun loadWebView() {
        when (mUrl) {
            "user_agreement" -> {
                PlateMmkvUtils.set("isAgreement", true)
                // Unlike initViewsAndEvents, this check does not need a cached address, so the
                // click is uploaded even when the error page loads.
                if(ChannelUtil.isEndsWithLm(this) || AppConfig.isAgree()){
                    BasisTaskImpl.uploadClickPriAgree()
                }
                if (!MmkvUtil.getString("user_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("user_agreement"))
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }
            }

            "privacy_agreement" -> {
                PlateMmkvUtils.set("isAgreement", true)
                if(ChannelUtil.isEndsWithLm(this) || AppConfig.isAgree()){
                    BasisTaskImpl.uploadClickPriAgree()
                }
                if (!MmkvUtil.getString("privacy_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("privacy_agreement"))
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }
            }

            "detailed_list_agreement" -> {
                if (!MmkvUtil.getString("detailed_list_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("detailed_list_agreement"))
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }
            }

            "sdk_list_agreement" -> {
                if (!MmkvUtil.getString("sdk_list_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("sdk_list_agreement"))
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }
            }

            else -> findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
        }

    }

    private fun initWebView() {
        // findViewById is not null-checked here, so the layout must contain R.id.webView or this
        // line throws.
        val webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = webViewClient
        findViewById<WebView>(R.id.webView).webChromeClient = webChromeClient

        // LOAD_NO_CACHE makes each load go to the network instead of the WebView's HTTP cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        //设置-是否支持缩放
        webSettings.setSupportZoom(true)
        webSettings.useWideViewPort = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.displayZoomControls = true
        webSettings.defaultFontSize = 12
    }

    /**
     * 重写onResume
     */
    override fun onResume() {
        super.onResume()
        // resumeTimers affects every WebView in the process, not only this one.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
    }

    fun setLayoutId(): Int {
        return R.layout.activity_webview
    }

    fun initData() {
        val bundle = intent.extras
        if (bundle != null) {
            getBundleExtras(bundle)
        }
        initViewsAndEvents()
    }

    fun initListener() {
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        // The back button only finishes the screen; it never steps back through the WebView's
        // history.
        ivBack.setOnClickListener {
            finish()
        }
    }

    /**
     * 重写onKeyDown
     *
     * @param keyCode
     * @param event
     * @return
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key finishes the screen, and the event still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 重写onDestroy
     */
    override fun onDestroy() {
        super.onDestroy()
        // The fetch is cancelled first, so it cannot call loadWebView on a WebView that is about
        // to be destroyed.
        agreementJob?.cancel()
        // Any exception here ends the rest of the teardown without notice. That includes removing
        // this screen from PlateInsideActivityUtil, which onCreate registered it with.
        try {
            findViewById<WebView>(R.id.webView).clearCache(true)
            findViewById<WebView>(R.id.webView).clearFormData()
            findViewById<WebView>(R.id.webView).clearHistory()
            // Cookies are removed for the whole app, not only for the pages shown here. flush then
            // writes the change to storage.
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
            PlateInsideActivityUtil.getInstance().finishActivity(this)
        } catch (e: Exception) {
        }
    }




}
