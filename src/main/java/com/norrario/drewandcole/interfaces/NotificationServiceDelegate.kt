/*
 * Callback that receives a OneSignal notification together with a Recipe.
 */
package com.norrario.drewandcole.interfaces

import com.norrario.drewandcole.models.recipe.Recipe
import com.onesignal.OSNotification

interface NotificationServiceDelegate {
    fun notificationServiceDidReceive(notification: OSNotification, recipe: Recipe)
}
