/*
 * Starts the OneSignal SDK and listens for opened notifications. When a notification is opened,
 * its website URL is posted to the server to resolve a recipe. The notification and that recipe
 * are then passed to the delegate. Nothing is handled until setup has run.
 */
package com.norrario.drewandcole.services

import android.content.Context
import com.github.kittinunf.fuel.core.Method
import com.norrario.drewandcole.interfaces.NotificationServiceDelegate
import com.norrario.drewandcole.models.RecipeURLResponse
import com.norrario.drewandcole.network.JSONResource
import com.norrario.drewandcole.network.NetworkRequest
import com.norrario.drewandcole.network.NetworkService
import com.onesignal.OSNotification
import com.onesignal.OneSignal

class NotificationService(val context: Context, private val networkService: NetworkService) {

    var delegate: NotificationServiceDelegate? = null

    /**
     * Calling setup without an argument sets the delegate to null, clearing any delegate set
     * earlier.
     */
    fun setup(delegate: NotificationServiceDelegate? = null) {
        this.delegate = delegate
        // Notifications still show while the app is in focus. The device unsubscribes when the
        // user disables notifications.
        OneSignal.startInit(context)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .setNotificationOpenedHandler(OneSignal.NotificationOpenedHandler { openedResult ->
                loadRecipe(openedResult.notification)
            })
            .init()
    }

    private fun loadRecipe(notification: OSNotification) {

        // A notification without a website URL opens no recipe.
        val websiteURL = notification.payload.additionalData?.opt("website_url") ?: return

        // Load Recipe from url
        val resource = JSONResource(
            request = NetworkRequest("https://app.example/wp-json/app/v2/" + "url_to_id", method = Method.POST).apply {
                // The URL from the payload is posted under the key "url".
                body = mapOf("url" to websiteURL)
            },
            model = RecipeURLResponse::class.java
        )
        // On success the delegate gets the original notification and the resolved recipe. A
        // failure is only printed, and the delegate is not called.
        networkService.load( resource ,
            { it: RecipeURLResponse ->
                delegate?.notificationServiceDidReceive(notification, it.recipe)

            },
            {
                println(it)
            }
        )
    }

}
