package com.pribevel.slotmonter

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class H5ActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Starts the manifest's launcher activity as the phone's launcher would, with [url] as its page if given. */
    private fun launch(url: String? = null): H5Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        url?.let { intent.putExtra("h5_url", it) }
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get() as H5Activity
    }

    @Test
    fun startsFromManifest() {
        val activity = launch()
        val webView = shadowOf(activity.viewBinding.wvH5)
        println("screen: ${activity.javaClass.name}\nurl: ${webView.lastLoadedUrl}\nuser agent: ${activity.viewBinding.wvH5.settings.userAgentString}")
        assertEquals("https://www.game.example/m/index.html?affiliateCode=YOUR_AFFILIATE_CODE&fbPixelId=YOUR_FB_PIXEL_ID", webView.lastLoadedUrl)
    }
}
