/*
 * Forwards screen views, events and user details to one Firebase Analytics instance and prints
 * each call to standard output. The enums supply the text that is sent, through their rawValue.
 */
package com.norrario.drewandcole.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrario.drewandcole.models.login.User

class AnalyticsService(context: Context) {

    private val analytics = FirebaseAnalytics.getInstance(context)

    //region Analytics Functions
    fun setScreenName(activity: Activity, view: ScreenView) {
        println("[AnalyticsService] Screen Name: ${view.rawValue}")
        analytics.setCurrentScreen(activity, view.rawValue, null)
    }

    /**
     * The printed name is not the name that is sent: VIEW prints as VIEW but is logged as
     * RECIPE_CTA.
     */
    fun logEvent(event: Event, params: Bundle? = null) {
        println("[AnalyticsService] Log Event: ${event.name}, $params")
        analytics.logEvent(event.rawValue, params)
    }

    /**
     * The "registered" property is Yes only when id is non-null.
     */
    fun setUser(id: String? = null, user: User) {
        analytics.setUserId(id)
        analytics.setUserProperty("registered", if (id == null) "No" else "Yes")
        analytics.setAnalyticsCollectionEnabled(user.shareAnalyticsData)

        println("[AnalyticsService] User: registered, ${if (id == null) "No" else "Yes"}")
        println("[AnalyticsService] AnalyticsCollectionEnabled: ${user.shareAnalyticsData}")

        // Names are joined without spaces, so products A and B give "A,B". An empty list sends
        // null instead of an empty string.
        analytics.setUserProperty("product_settings", if (user.products.isNotEmpty()) user.products.map { it.name }.joinToString(",") else null)
        analytics.setUserProperty("dietary_requirements", if (user.dietary.isNotEmpty()) user.dietary.map { it.name }.joinToString(",") else null)
    }
//endregion
}
