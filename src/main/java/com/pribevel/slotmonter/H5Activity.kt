/*
 * Hosts one WebView that loads the "h5_url" extra, or a default address. Links starting with
 * "http" stay in the view; any other scheme goes to the system and the activity finishes. A
 * window.open request gets a detached WebView whose first navigation is sent to the system
 * browser. Page JavaScript reaches JsBridge under the name "Android", which can open further
 * H5Activity instances or forward events to Analytics. Back presses walk the WebView history
 * before closing the activity.
 */
package com.pribevel.slotmonter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import app.device.DeviceInfo
import app.json.GsonUtil
import app.log.LogUtil

import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.pribevel.slotmonter.base.BaseViewModel
import com.pribevel.slotmonter.base.MyApplication
import com.pribevel.slotmonter.base.ui.BaseActivity
import com.pribevel.slotmonter.databinding.ActivityH5Binding

/**
 * The binding must provide wvH5, plus sbSeek and ivLoading for load progress.
 */
class H5Activity : BaseActivity<ActivityH5Binding, BaseViewModel>() {

    companion object {

        /**
         * The start uses the application context, which is not an Activity, so
         * FLAG_ACTIVITY_NEW_TASK is required. Each call launches a new instance.
         */
        fun openH5(url: String) {
            MyApplication.instance!!.apply {
                val intent = Intent(context, H5Activity::class.java).apply {
                    putExtra("h5_url", url)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        // When the extra is absent, the fixed default page is loaded.
        val h5_url = intent.getStringExtra("h5_url")
            ?: "https://www.game.example/m/index.html?affiliateCode=YOUR_AFFILIATE_CODE&fbPixelId=YOUR_FB_PIXEL_ID"
        LogUtil.log("tag_h5", "url:$h5_url")
        viewBinding.wvH5.webViewClient = object : WebViewClient() {
            // Any url starting with "http" covers both http and https. Other schemes, such as
            // "tel:123", are handed to ACTION_VIEW. On success the view is hidden, the activity
            // finishes, and control falls through to return false. If no handler exists, the
            // exception is printed and true is returned so the WebView does not load the url.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // 如果是http或https协议，在当前WebView中加载
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url)
                    return true
                } else {
                    // 对于非http/https协议，交给系统应用打开
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        })
                        viewBinding.wvH5.visibility = View.GONE
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return true
                    }
                }
                return false
            }
        }

        // 支持JavaScript
        val settings = viewBinding.wvH5.settings
        settings.javaScriptEnabled = true
        // 支持本地存储
        settings.domStorageEnabled = true
        // 支持自适应屏幕
        settings.useWideViewPort = true
        // Together with useWideViewPort, this makes the page lay out at viewport width and then
        // zoom out to fit the screen.
        settings.loadWithOverviewMode = true
        // 支持缩放
        settings.setSupportZoom(true)
        // 禁止混合内容
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // ========== 添加JavaScript接口 ==========
        // 添加与JavaScript交互的接口
        viewBinding.wvH5.addJavascriptInterface(JsBridge(), "Android")
        // Together with setSupportMultipleWindows(true) below, this lets window.open reach
        // onCreateWindow instead of loading in the same view.
        viewBinding.wvH5.settings.javaScriptCanOpenWindowsAutomatically = true
        viewBinding.wvH5.webChromeClient = object : WebChromeClient() {

            // 可选：处理控制台消息
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // The message is serialized to JSON only to pass it to LogUtil, which discards it.
                LogUtil.log("tag_h5", GsonUtil.gson.toJson(consoleMessage))
                return super.onConsoleMessage(consoleMessage)
            }

            // 可选：处理JavaScript弹窗
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult
            ): Boolean {
                // 显示原生弹窗
                AlertDialog.Builder(this@H5Activity)
                    .setMessage(message)
                    .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                    .show()

                // Cancelling releases the page's alert() call at once, while the native dialog
                // stays up independently. Returning true stops the WebView from showing its own
                // dialog.
                result.cancel()
                return true
            }

            // The new WebView is never added to the layout. It exists only to receive the popup's
            // first navigation, which its client sends to the system browser. The transport must
            // be filled before sendToTarget, or the page gets no window.
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // 创建新窗口的WebView
                val newWebView = WebView(this@H5Activity)
                newWebView.webViewClient = object : WebViewClient(){
                    override fun onReceivedSslError(
                        webview: WebView,
                        handler: SslErrorHandler,
                        error: SslError
                    ) {
                        // Any certificate error stops the popup's load.
                        handler.cancel() // 证书错误时取消加载
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest
                    ): Boolean {
                        // 在系统浏览器中打开
                        openSystemBrowser(request.url)
                        return true
                    }
                }
                // For onCreateWindow, the framework always puts a WebViewTransport in
                // resultMsg.obj.
                val transport = resultMsg.obj as WebView.WebViewTransport

                // 将新WebView设置到传输对象中
                transport.webView = newWebView

                // 通知WebView创建窗口成功
                resultMsg.sendToTarget()

                return true // 返回true表示我们处理了创建窗口的请求
            }

            // 可选：处理进度
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100 both indicators hide. For 0 to 99 the bar shows the value (for example,
                // 45 sets the bar to 45) and both become visible.
                if(newProgress > 99){
                    viewBinding.sbSeek.visibility = View.GONE
                    viewBinding.ivLoading.visibility = View.GONE
                } else {
                    viewBinding.sbSeek.progress = newProgress
                    viewBinding.sbSeek.visibility = View.VISIBLE
                    viewBinding.ivLoading.visibility = View.VISIBLE
                }
            }
        }
        viewBinding.wvH5.settings.setSupportMultipleWindows(true)
        // The shell version passed is the fixed string "1000".
        val userAgent = getUserAgent(this, "1000", DeviceInfo.getUuid())
        viewBinding.wvH5.settings.setUserAgentString(userAgent)
        // This lets media autoplay without a tap.
        viewBinding.wvH5.settings.mediaPlaybackRequiresUserGesture = false

        // The download's own url is ignored; the page address h5_url is opened in the system
        // browser.
        viewBinding.wvH5.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String?,
                userAgent: String?,
                contentDisposition: String?,
                mimetype: String?,
                contentLength: Long
            ) {
                // 在系统浏览器中打开当前页面
                openSystemBrowser(Uri.parse(h5_url))
            }
        })

        // The load starts only after every setting, client and interface above is in place.
        viewBinding.wvH5.loadUrl(h5_url)
    }

    /**
     * URI_INTENT_SCHEME lets "intent:" URIs become full intents. Adding BROWSABLE and clearing the
     * component and selector limits the target to browsable activities rather than any component
     * named in the URI. A parse error or missing handler is printed and ignored.
     */
    private fun openSystemBrowser(url: Uri?) {
        try {
            val intent = Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    fun getUserAgent(context: Context, version: String, uuid: String): String {
        var webUserAgent = ""
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webUserAgent = WebSettings.getDefaultUserAgent(context)
            } else {
                // 备用方案：从系统属性获取
                webUserAgent = System.getProperty("http.agent")!!
            }
        } catch (e: Exception) {
            // 最终备用方案：获取系统属性
            webUserAgent = System.getProperty("http.agent")!!
        }

        // 过滤非ASCII字符，防止乱码
        val sb = StringBuilder()
        for (i in webUserAgent.indices) {
            val c = webUserAgent[i]
            if (c.code > 31 && c.code < 127) {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.code))
            }
        }
        // A marker such as "(Linux; Android 13; Pixel; wv)" becomes "(Linux; Android 13; Pixel;
        // xx-xx)".
        webUserAgent = sb.toString().replace("; wv", "; xx-xx")

        // 拼接你的自定义格式
        return String.format(
            "%s/%s AppShellVer:%s UUID/%s",
            webUserAgent, Build.BRAND, version, uuid
        )
    }

    /**
     * 供JavaScript调用的原生接口
     */
    inner class JsBridge {
        /**
         * Null or empty input is refused. Anything else opens a further H5Activity on top of this
         * one.
         */
        @JavascriptInterface
        fun openWebView(h5_url: String?) {
            if (h5_url == null || h5_url.isEmpty()) {
                LogUtil.log("tag_h5_interface", "空页面禁止打开")
                return
            }
            LogUtil.log("tag_h5_interface", "打开新WebView")
            H5Activity.openH5(h5_url)
        }

        /**
         * This also goes through openH5, like openWebView, but without the empty check.
         */
        @JavascriptInterface
        fun openAndroid(url: String) {
            LogUtil.log("tag_h5_interface", "原生浏览器打开")
            H5Activity.openH5(url)
        }

        /**
         * The params JSON is parsed only for logging: null or malformed input yields null and
         * nothing is logged. For example, ("deposit", "{\"amount\":10}") logs "amount : 10.0",
         * because Gson reads numbers into Any as Double, and then tracks "deposit". Whether
         * anything is sent depends on Analytics.eventTokens.
         */
        @JavascriptInterface
        fun eventTracker(eventName: String?, params: String?) {
            if (eventName == null || eventName.isEmpty()) {
                LogUtil.log("tag_h5_interface", "埋点名称为空")
                return
            }
            LogUtil.log("tag_h5_interface", "埋点名称:$eventName")
            val eventParams: Map<String, Any>? = try {
                GsonUtil.gson.fromJson(params, object : TypeToken<Map<String, Any>>() {}.type)
            } catch (e: JsonParseException) {
                null
            }
            eventParams?.forEach { (key: String, value: Any) ->
                LogUtil.log(
                    "tag_h5_entry",
                    "$key : $value"
                )
            }

            Analytics.trackEvent(eventName)
        }
    }

    override fun initView() {
        // 可以在这里添加其他视图初始化
    }

    /**
     * onKeyDown below also checks history for the back key. Whichever path receives back, the
     * WebView steps back first, and the activity closes only when history is empty.
     */
    override fun onBackPressed() {
        if (viewBinding.wvH5.canGoBack()) {
            viewBinding.wvH5.goBack()
        } else {
            super.onBackPressed()
        }
    }


    @Suppress("OVERRIDE_DEPRECATION")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && viewBinding.wvH5.canGoBack()) {
            viewBinding.wvH5.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
