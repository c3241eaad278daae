// Stand-in for the Adjust analytics SDK (com.adjust.sdk), which no registry here serves: only the members
// the app calls. It keeps the config, the tracked events and whether an activity is resumed; it sends nothing.
package com.adjust.sdk

import android.content.Context

object Adjust {
    var config: AdjustConfig? = null
    var isResumed = false
    val trackedEvents = mutableListOf<AdjustEvent>()

    fun onCreate(config: AdjustConfig) {
        this.config = config
    }

    /**
     * Records every event, even one whose token is null or malformed, unlike the Adjust SDK, which
     * drops events that fail its token check.
     */
    fun trackEvent(event: AdjustEvent) {
        trackedEvents += event
    }

    fun onResume() {
        isResumed = true
    }

    fun onPause() {
        isResumed = false
    }
}

class AdjustConfig(val context: Context?, val appToken: String, val environment: String) {
    // Nothing is sent or logged here, so no level is kept and no listener is ever called.
    fun setLogLevel(logLevel: LogLevel) {}

    fun setOnEventTrackingSucceededListener(listener: OnEventTrackingSucceededListener) {}

    fun setOnEventTrackingFailedListener(listener: OnEventTrackingFailedListener) {}
}

class AdjustEvent(var eventToken: String?)

class AdjustEventSuccess

class AdjustEventFailure

enum class LogLevel { WARN }

fun interface OnEventTrackingSucceededListener {
    fun onFinishedEventTrackingSucceeded(eventSuccessResponseData: AdjustEventSuccess)
}

fun interface OnEventTrackingFailedListener {
    fun onFinishedEventTrackingFailed(eventFailureResponseData: AdjustEventFailure)
}
