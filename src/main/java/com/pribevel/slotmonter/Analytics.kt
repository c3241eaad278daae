/*
 * Sets up the Adjust SDK and sends named events to it. init builds an AdjustConfig with the app
 * token, the "production" environment and warn-level logging, and routes success and failure
 * callbacks to the no-op LogUtil. It also registers a lifecycle tracker that forwards resume and
 * pause to Adjust. After Adjust.onCreate it fills eventTokens. trackEvent sends only names present
 * in that map, so an event tracked before init is dropped.
 */
package com.pribevel.slotmonter

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustEventFailure
import com.adjust.sdk.AdjustEventSuccess
import com.adjust.sdk.LogLevel
import com.pribevel.slotmonter.base.MyApplication

import app.log.LogUtil

abstract class Analytics {

    companion object {

        /**
         * Maps an event name to its Adjust token. trackEvent treats a missing key as "do not
         * send".
         */
        val eventTokens = HashMap<String, String>()

        private fun onEventSucceeded(result: AdjustEventSuccess) {
            LogUtil.log("tag_event_succeeded", "result: $result")
        }

        private fun onEventFailed(failure: AdjustEventFailure?) {
            LogUtil.log("tag_event_failed", "result: $failure")
        }

        /**
         * Each call writes the same eight keys again, so a repeat call only overwrites the
         * existing entries.
         */
        fun registerEventTokens() {
            eventTokens["deposit"] = "YOUR_DEPOSIT_EVENT_TOKEN"
            eventTokens["depositSubmit"] = "YOUR_DEPOSIT_SUBMIT_EVENT_TOKEN"
            eventTokens["firstDeposit"] = "YOUR_FIRST_DEPOSIT_EVENT_TOKEN"
            eventTokens["firstDepositArrival"] = "YOUR_FIRST_DEPOSIT_ARRIVAL_EVENT_TOKEN"
            eventTokens["firstOpen"] = "YOUR_FIRST_OPEN_EVENT_TOKEN"
            eventTokens["register"] = "YOUR_REGISTER_EVENT_TOKEN"
            eventTokens["registerSubmit"] = "YOUR_REGISTER_SUBMIT_EVENT_TOKEN"
            eventTokens["withdraw"] = "YOUR_WITHDRAW_EVENT_TOKEN"
        }

        /**
         * For example, "deposit" builds an AdjustEvent from the name and then assigns the mapped
         * deposit token to eventToken, while an unknown name such as "login" returns without
         * calling Adjust.
         */
        fun trackEvent(eventName: String) {
            if(!eventTokens.containsKey(eventName)){
                return
            }
            Adjust.trackEvent(AdjustEvent(eventName).apply {
                eventToken = eventTokens[eventName]
            })
        }

        /**
         * The config uses MyApplication.instance as its context, not the passed application, so
         * that instance must already be set.
         */
        fun init(application: MyApplication) {
            application.registerActivityLifecycleCallbacks(LifecycleTracker())
            val config =
                AdjustConfig(MyApplication.instance, "YOUR_ADJUST_APP_TOKEN", "production").apply {
                    setLogLevel(LogLevel.WARN)
                    setOnEventTrackingSucceededListener { success -> onEventSucceeded(success) }
                    setOnEventTrackingFailedListener { failure -> onEventFailed(failure) }
                }
            Adjust.onCreate(config)
            registerEventTokens()
        }

        /**
         * Only resume and pause matter here: they call Adjust.onResume and Adjust.onPause for
         * every activity, and the other callbacks are empty.
         */
        internal class LifecycleTracker : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(
                activity: Activity,
                savedInstanceState: Bundle?
            ) {
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                Adjust.onResume()
            }

            override fun onActivityPaused(activity: Activity) {
                Adjust.onPause()
            }

            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) {
            }

            override fun onActivityDestroyed(activity: Activity) {}
        }
    }
}
