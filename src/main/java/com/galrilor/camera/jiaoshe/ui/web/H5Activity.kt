/*
 * Opens the url from the start intent in a WebView, copies the page title into the top bar, and
 * lets page script close the screen with RESULT_OK. initData reads the extras first, then sets up
 * the WebView and loads the URL. The client keeps navigation inside this WebView, reloads one
 * payment prefix with an extra Referer header and hands a custom pay scheme to an external app. On
 * the first finished page from the starting host and scheme, it writes the stored token into
 * localStorage and reloads. Cache, form data, history and all cookies are wiped on destroy.
 */
package com.galrilor.camera.jiaoshe.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.SPUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils

class H5Activity : BaseActivity() {
    /**
     * Stays null when there are no extras and empty when the url extra is missing; in both cases
     * nothing is loaded.
     */
    private var mUrl: String? = null
    /**
     * Guards the token injection so the reload it triggers does not inject and reload again.
     */
    var isLoad = false
    private var mInitTitle: String? = null
    /**
     * Holds redirect_url from the first payment prefix; onResume loads it whenever it is
     * non-empty.
     */
    private var redirectUrl: String? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_webview
    }


    /**
     * Extras must be read before initViewsAndEvents, because that call loads mUrl.
     */
    override fun initData() {
        val extras = intent.extras
        if (extras != null) {
            getBundleExtras(extras)
        }
        initViewsAndEvents()

    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    protected fun getBundleExtras(extras: Bundle) {
        mUrl = extras.getString("url", "")
        mInitTitle = extras.getString("title", "")
    }

    protected fun initViewsAndEvents() {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
        initWebView()
        if (!TextUtils.isEmpty(mUrl)) {
            findViewById<WebView>(R.id.webView).loadUrl(mUrl!!)
        }
        initListener()
    }

    private fun initWebView() {

        val ws = findViewById<WebView>(R.id.webView).settings
        ws.setJavaScriptEnabled(true)
        ws.setDomStorageEnabled(true)
        findViewById<WebView>(R.id.webView).webViewClient = webViewClient
        findViewById<WebView>(R.id.webView).webChromeClient = webChromeClient
        ws.setJavaScriptCanOpenWindowsAutomatically(true)

        // Every load goes to the network instead of the HTTP cache.
        ws.cacheMode = WebSettings.LOAD_NO_CACHE

        ws.setSupportZoom(true) //支持缩放

        ws.useWideViewPort = true //适应分辨率
        ws.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        ws.displayZoomControls = true

        ws.defaultFontSize = 12 //设置默认字体大小
        // Remote inspection of page content is turned on only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(
                (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            )
        }
        // Exposes this activity to page script as window.android; only methods annotated
        // @JavascriptInterface, such as goMain, can be called from it.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
    }

    /**
     * Each non-null title the page reports overwrites the top bar text.
     */
    val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            if (null != title) {
                findViewById<TextView>(R.id.tv_title).text=title
            }
        }

    }
    val webViewClient: WebViewClient = object : WebViewClient() {
        // Every branch returns true, so the WebView never navigates on its own; ordinary links are
        // reloaded into the same view by the last branch.
        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
                try {
                    if (url.startsWith("https://wx.tenpay.com/cgi-bin")) {
                        val uri = Uri.parse(url)
                        // Never cleared in this class, so after it is set, every later resume
                        // loads it again.
                        redirectUrl = uri.getQueryParameter("redirect_url")
                        val extraHeaders: MutableMap<String, String> = HashMap()
                        extraHeaders["Referer"] = "https://merchant.example/"
                        // Reloads the same URL with the fixed Referer header; returning true
                        // cancels the plain load, which would lack the header.
                        findViewById<WebView>(R.id.webView).loadUrl(url, extraHeaders)
                        return true
                    } else if (url.startsWith("weixin://wap/pay?")) {
                        val intent = Intent()
                        intent.setAction(Intent.ACTION_VIEW)
                        // An ACTION_VIEW intent lets whichever installed app handles this scheme
                        // open the pay URI.
                        intent.setData(Uri.parse(url))
                        startActivity(intent)
                        return true
                    } else {
                        findViewById<WebView>(R.id.webView).loadUrl(url)
                        return true
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("检测到您还未安装微信")
                    findViewById<WebView>(R.id.webView).goBack()
                    return true
                }

        }


        // Cancelling aborts any load whose certificate check fails, with no way to continue.
        override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler, sslError: SslError?) {
            sslErrorHandler.cancel()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Pages from another host or scheme, such as the payment pages, neither inject nor
            // reload.
            if (!isInitialOrigin(url)) {
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Writes the "token" value from SPUtils into localStorage, then reloads so the
                // page starts again with it in storage. isLoad then blocks repeats for the life of
                // this activity.
                if (!isLoad) {
                    findViewById<WebView>(R.id.webView).evaluateJavascript(
                        "window.localStorage.setItem('token','" +
                                SPUtils.getInstance().getString("token") + "');", null
                    )
                    findViewById<WebView>(R.id.webView).reload() //刷新
                    isLoad = true
                }
            } else if (!isLoad) {
                findViewById<WebView>(R.id.webView).loadUrl(
                    "javascript:(function(){window.localStorage.setItem('token','" +
                            SPUtils.getInstance().getString("token") + "')})()"
                )
                findViewById<WebView>(R.id.webView).reload()
                isLoad = true
            }


        }


    }

    override fun onResume() {
        super.onResume()
        // resumeTimers restarts JavaScript timers for every WebView in the process; onResume
        // resumes this view only.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
        if (!TextUtils.isEmpty(redirectUrl)) {
            findViewById<WebView>(R.id.webView).loadUrl(redirectUrl!!)
        }
    }

    override fun onPause() {
        super.onPause()
    }




    fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    private fun isInitialOrigin(url: String?): Boolean {
        val initial = Uri.parse(mUrl ?: return false)
        val page = Uri.parse(url ?: return false)
        val initialHost = initial.host ?: return false
        val pageHost = page.host ?: return false
        return initialHost.equals(pageHost, ignoreCase = true) &&
                initial.scheme.equals(page.scheme, ignoreCase = true)
    }

    /**
     * Drops the companion's stored callback each time this screen finishes, whether by the back
     * arrow, the back key or goMain.
     */
    override fun finish() {
        super.finish()
        if (null != webLoadCallBack) {
            webLoadCallBack = null
        }
    }




    /**
     * Called from page script through the "android" interface; it returns RESULT_OK with an empty
     * intent, then closes.
     */
    @JavascriptInterface
    fun goMain() {
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
    /**
     * Walks the installed packages and returns true at the first one whose name equals the fixed
     * package name, otherwise false.
     */
    fun isWeixinAvailable(context: Context): Boolean {
        val pm = context.packageManager // 获取packagemanager

        // 获取所有已安装程序的包信息
        val packageInfos: List<PackageInfo> = pm.getInstalledPackages(0)
        for (i in packageInfos.indices) {
            val pn = packageInfos[i].packageName
            if (pn == "com.tencent.mm") {
                return true
            }
        }
        return false
    }


    /**
     * Back closes the activity instead of walking back through web history; the event is still
     * passed on to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from the cleanup below is swallowed.
        try {
            findViewById<WebView>(R.id.webView).clearCache(true)
            findViewById<WebView>(R.id.webView).clearFormData()
            findViewById<WebView>(R.id.webView).clearHistory()
            // CookieManager is shared, so this removes the cookies of every WebView in the app,
            // not only this page's.
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
            findViewById<WebView>(R.id.webView).removeAllViews()
            //释放占用的内存
            findViewById<WebView>(R.id.webView).destroy()
        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * The prefix plus current epoch milliseconds, so two calls in the same millisecond return the
     * same tag.
     */
    fun timestampTag(): String {
        return "jnwx_" + System.currentTimeMillis()
    }

    fun alternateTimestampTag(): String {
        return "rkualbolffm_" + System.currentTimeMillis()
    }

    /**
     * Returns 8 × 3828 = 30624.
     */
    fun sumOfEightfoldBelow88(): Int {
        var sum = 0
        for (i in 0 until 88) {
            sum += i * 8
        }
        return sum
    }

    fun doNothing() {
    }

    /**
     * Returns 2 × (0+…+5) = 2 × 15 = 30.
     */
    fun sumOfTwofoldBelow6(): Int {
        var sum = 0
        for (i in 0 until 6) {
            sum += i * 2
        }
        return sum
    }

    /**
     * Returns 6 × 4560 = 27360.
     */
    fun sumOfSixfoldBelow96(): Int {
        var sum = 0
        for (i in 0 until 96) {
            sum += i * 6
        }
        return sum
    }

    fun isGreaterThan33(value: Int): Boolean {
        return value > 33
    }

    fun isGreaterThan86(value: Int): Boolean {
        return value > 86
    }

    /**
     * Returns 8 × 1275 = 10200.
     */
    fun sumOfEightfoldBelow51(): Int {
        var sum = 0
        for (i in 0 until 51) {
            sum += i * 8
        }
        return sum
    }

    /**
     * Returns 10 × 66 = 660.
     */
    fun sumOfTenfoldBelow12(): Int {
        var sum = 0
        for (i in 0 until 12) {
            sum += i * 10
        }
        return sum
    }

    /**
     * Returns 4 × 2850 = 11400.
     */
    fun sumOfFourfoldBelow76(): Int {
        var sum = 0
        for (i in 0 until 76) {
            sum += i * 4
        }
        return sum
    }

    /**
     * Returns 2 × 4560 = 9120.
     */
    fun sumOfTwofoldBelow96(): Int {
        var sum = 0
        for (i in 0 until 96) {
            sum += i * 2
        }
        return sum
    }

    /**
     * Returns 2 × 2775 = 5550.
     */
    fun sumOfTwofoldBelow75(): Long {
        var sum = 0L
        for (i in 0 until 75) {
            sum += (i * 2).toLong()
        }
        return sum
    }

    fun idle() {
    }

    fun isGreaterThan85(value: Int): Boolean {
        return value > 85
    }

    /**
     * Returns 10 × 2145 = 21450.
     */
    fun sumOfTenfoldBelow66(): Long {
        var sum = 0L
        for (i in 0 until 66) {
            sum += (i * 10).toLong()
        }
        return sum
    }

    companion object {
        /**
         * Static, so shared across instances; set through setWebLoadCallBack and reset to null in
         * finish.
         */
        private var webLoadCallBack: WebHelper.WebLoadCallBack? = null

        @JvmStatic
        fun setWebLoadCallBack(mCallBack: WebHelper.WebLoadCallBack?) {
            webLoadCallBack = mCallBack
        }
    }
}
