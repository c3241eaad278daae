/*
 * Application class that publishes itself through the static instance during onCreate, then starts
 * Analytics with itself as context.
 */
package com.pribevel.slotmonter.base

import android.app.Application
import android.content.Context
import com.pribevel.slotmonter.Analytics

class MyApplication : Application() {

    companion object {
        var instance: MyApplication? = null
    }

    val context: Context
        get() = applicationContext

    override fun onCreate() {
        super.onCreate()
        instance = this
        Analytics.init(this)
    }
}
