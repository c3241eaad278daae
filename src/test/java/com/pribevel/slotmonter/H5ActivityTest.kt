/*
 * Robolectric tests that start the launcher activity through its manifest intent, then call the
 * WebView shadow's clients, download listener and JS bridge directly to check how H5Activity loads
 * pages, routes links, shows progress and forwards events to the Adjust stub. launch builds the
 * activity, open casts it, and started pops the next intent the app recorded. DeviceInfo's stored
 * UUID, the Adjust object's fields and Robolectric's started-activity queue are shared across the
 * steps of a test.
 */
package com.pribevel.slotmonter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import app.device.DeviceInfo
import app.info.AppInfo
import app.log.ToastUtil
import com.adjust.sdk.Adjust
import com.pribevel.slotmonter.base.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebSettings

@RunWith(RobolectricTestRunner::class)
class H5ActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Starts the manifest's launcher activity as the phone's launcher would, with [url] as its page if given. */
    private fun launch(url: String? = null): ActivityController<out Activity> {
        // The intent comes from the manifest, so the test depends on which activity is the
        // launcher. setup() then runs create, start and resume and makes the activity visible.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        url?.let { intent.putExtra("h5_url", it) }
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /**
     * The cast requires the launcher to be H5Activity itself.
     */
    private fun open(url: String? = null) = launch(url).get() as H5Activity

    /**
     * Robolectric removes the intent it returns, so each call yields the next started activity, or
     * null once none are left.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun startsFromManifest() {
        val activity = open()
        val webView = shadowOf(activity.viewBinding.wvH5)
        println("screen: ${activity.javaClass.name}\nurl: ${webView.lastLoadedUrl}\nuser agent: ${activity.viewBinding.wvH5.settings.userAgentString}")
        // Shows that Robolectric built the manifest's MyApplication and ran its onCreate before
        // the screen opened.
        assertSame(app, MyApplication.instance)
        assertEquals("YOUR_ADJUST_APP_TOKEN", Adjust.config!!.appToken)
        assertEquals("YOUR_REGISTER_EVENT_TOKEN", Analytics.eventTokens["register"])
        // With no h5_url extra, the activity loads this fixed page.
        assertEquals("https://www.game.example/m/index.html?affiliateCode=YOUR_AFFILIATE_CODE&fbPixelId=YOUR_FB_PIXEL_ID", webView.lastLoadedUrl)
    }

    @Test
    fun loadsGivenUrlWithSettingsAndUserAgent() {
        // The default agent includes a non-ASCII é so that escaping can be checked.
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15; wv) caf\u00e9")
        val activity = open("https://a.example/")
        val settings = activity.viewBinding.wvH5.settings
        assertEquals("https://a.example/", shadowOf(activity.viewBinding.wvH5).lastLoadedUrl)
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled && settings.javaScriptCanOpenWindowsAutomatically)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.mixedContentMode)
        assertFalse(settings.mediaPlaybackRequiresUserGesture)
        assertEquals("Mozilla/5.0 (Linux; Android 15; xx-xx) caf\\u00e9/${Build.BRAND} AppShellVer:1000 UUID/${DeviceInfo.getUuid()}",
            settings.userAgentString)
    }

    @Test
    fun routesLinksByScheme() {
        val activity = open()
        val webView = activity.viewBinding.wvH5
        val client = shadowOf(webView).webViewClient
        // An https link stays in the WebView: the client claims it and loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://b.example/"))
        assertEquals("https://b.example/", shadowOf(webView).lastLoadedUrl)

        // With activity checking on, Robolectric throws when no activity handles an intent, so
        // this step requires the screen to survive an unknown scheme without finishing or hiding
        // the page.
        shadowOf(app).checkActivities(true)
        client.shouldOverrideUrlLoading(webView, "nothing://here")
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, webView.visibility)

        shadowOf(app).checkActivities(false)
        // A market link goes out as a VIEW intent, after which the page is hidden and the screen
        // finishes.
        client.shouldOverrideUrlLoading(webView, "market://details?id=x")
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("market://details?id=x"), intent.data)
        assertEquals(View.GONE, webView.visibility)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun showsProgressUntilLoaded() {
        val binding = open().viewBinding
        val chrome = shadowOf(binding.wvH5).webChromeClient
        // At 99 the bar follows the progress and both loading views stay up; only 100 hides them.
        chrome.onProgressChanged(binding.wvH5, 99)
        assertEquals(99, binding.sbSeek.progress)
        assertEquals(View.VISIBLE, binding.sbSeek.visibility)
        assertEquals(View.VISIBLE, binding.ivLoading.visibility)
        chrome.onProgressChanged(binding.wvH5, 100)
        assertEquals(View.GONE, binding.sbSeek.visibility)
        assertEquals(View.GONE, binding.ivLoading.visibility)
    }

    @Test
    fun showsJavaScriptAlertNatively() {
        val webView = open().viewBinding.wvH5
        // Returning true tells the WebView the alert is handled natively, here as a dialog
        // carrying the message text.
        assertTrue(shadowOf(webView).webChromeClient.onJsAlert(webView, "https://a.example/", "hello", JsResult {}))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("hello", dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun opensNewWindowLinksInSystemBrowser() {
        val webView = open().viewBinding.wvH5
        val transport = webView.WebViewTransport()
        // The activity must hand the popup's new WebView back through the transport carried in
        // this message.
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        assertTrue(shadowOf(webView).webChromeClient.onCreateWindow(webView, false, true, message))
        val newWebView = transport.webView
        val client = shadowOf(newWebView).webViewClient
        var url = Uri.parse("https://c.example/")
        // The request reads the var url on each call, so reassigning url later lets the same
        // request carry a second link.
        val request = object : WebResourceRequest {
            override fun getUrl() = url
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(client.shouldOverrideUrlLoading(newWebView, request))
        val intent = started()!!
        assertEquals(Uri.parse("https://c.example/"), intent.data)
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE))
        // An intent: link with a SEL part must arrive with its selector removed.
        url = Uri.parse("intent:#Intent;SEL;component=com.pribevel.slotmonter/.H5Activity;end")
        client.shouldOverrideUrlLoading(newWebView, request)
        assertNull(started()!!.selector)

        var cancelled = false
        // Only cancel is overridden, so the test passes only if the client cancels on an untrusted
        // certificate.
        val handler = object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }
        client.onReceivedSslError(newWebView, handler, SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?, "https://c.example/"))
        assertTrue(cancelled)
    }

    @Test
    fun opensPageInSystemBrowserOnDownload() {
        val webView = open("https://a.example/").viewBinding.wvH5
        // The download opens the page that was loaded, not the .apk file's own URL.
        shadowOf(webView).downloadListener.onDownloadStart("https://a.example/f.apk", "", "", "application/octet-stream", 1)
        assertEquals(Uri.parse("https://a.example/"), started()!!.data)
    }

    @Test
    fun backGoesBackInHistoryElseLeaves() {
        val activity = open()
        val webView = activity.viewBinding.wvH5
        // Two entries give one step back, so the first press goes back instead of leaving.
        shadowOf(webView).pushEntryToHistory("https://b.example/")
        shadowOf(webView).pushEntryToHistory("https://c.example/")
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(webView).pushEntryToHistory("https://d.example/")
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(2, shadowOf(webView).goBackInvocations)

        // With the history used up, neither the key nor onBackPressed goes back again, and the
        // screen finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.onBackPressed()
        assertEquals(2, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bridgeOpensNewScreenOnUrl() {
        val bridge = shadowOf(open().viewBinding.wvH5).getJavascriptInterface("Android") as H5Activity.JsBridge
        // Null and empty URLs must start nothing. The single assertNull covers both calls because
        // started() drains one intent at a time.
        bridge.openWebView(null)
        bridge.openWebView("")
        assertNull(started())
        fun assertOpened(url: String) = started()!!.let {
            assertEquals(H5Activity::class.java.name, it.component!!.className)
            assertEquals(url, it.getStringExtra("h5_url"))
        }
        bridge.openWebView("https://d.example/")
        assertOpened("https://d.example/")
        // openAndroid must act as openWebView does, opening a new H5Activity with the URL in
        // h5_url.
        bridge.openAndroid("https://e.example/")
        assertOpened("https://e.example/")
    }

    @Test
    fun bridgeTracksEventsWithRegisteredTokens() {
        val bridge = shadowOf(open().viewBinding.wvH5).getJavascriptInterface("Android") as H5Activity.JsBridge
        // Cleared first because the Adjust object keeps its list across calls, so only this test's
        // events are counted.
        Adjust.trackedEvents.clear()
        bridge.eventTracker("", "{}")
        bridge.eventTracker("unknown", "{}")
        bridge.eventTracker("register", "{\"amount\":1}")
        bridge.eventTracker("register", null)
        bridge.eventTracker("register", "{")
        // Of five calls, the empty and unknown names track nothing, while register tracks even
        // with a null or unparsable payload, giving three events.
        assertEquals(List(3) { "YOUR_REGISTER_EVENT_TOKEN" }, Adjust.trackedEvents.map { it.eventToken })
    }

    @Test
    fun activityResumeAndPauseReachAnalytics() {
        val controller = launch()
        // setup() has resumed the activity, so the stub's flag shows that resume reached Adjust;
        // pausing must clear it.
        assertTrue(Adjust.isResumed)
        controller.pause()
        assertFalse(Adjust.isResumed)
    }

    @Test
    fun deviceIdIsKeptForTheInstall() {
        val id = DeviceInfo.getUuid()
        // A second call must return the stored value rather than a new random one.
        assertEquals(id, DeviceInfo.getUuid())
        assertEquals(id, app.getSharedPreferences("device_info", Context.MODE_PRIVATE).getString("uuid", null))
    }

    @Test
    fun helpersReachTheApp() {
        // A null message shows no toast, so exactly one is counted after the two calls.
        ToastUtil.showToast(null)
        ToastUtil.showToast("tip")
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("tip", ShadowToast.getTextOfLatestToast())
        assertEquals("com.pribevel.slotmonter", AppInfo.packageName)
    }
}
