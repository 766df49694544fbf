/*
 * Passes two notification payloads to OneSignal's open handler and checks which activities the app
 * then starts. A payload whose custom "a" object carries a website_url must open
 * RecipeDetailActivity with the recipe for that URL. A payload without one must start no recipe
 * detail at all.
 */
package com.norrario.drewandcole.recipes

import com.norrario.drewandcole.activities.recipes.RecipeDetailActivity
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.waitFor
import com.onesignal.OneSignal
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @Test fun openedNotificationOpensTheRecipeOfItsWebsiteUrl() {
        val app = RuntimeEnvironment.getApplication()
        // The same "n-1" id is put under "i" in the custom JSON and passed as the last argument of
        // the open call.
        val custom = JSONObject().put("i", "n-1").put("a", JSONObject().put("website_url", "https://recipes-site.example/recipes/shakshuka/"))
        OneSignal.handleNotificationOpen(app, JSONArray().put(JSONObject().put("alert", "Try it").put("custom", custom.toString())), false, "n-1")
        var opened: android.content.Intent? = null
        // The SDK may also open the launcher activity, as it does for any opened notification
        waitFor { opened = shadowOf(app).nextStartedActivity; opened?.component?.className == RecipeDetailActivity::class.java.name }
        // The shakshuka URL has to resolve to the recipe with id 2, carried as the RECIPE
        // serializable extra.
        assertEquals(2, (opened!!.getSerializableExtra(SerializableKey.RECIPE.name) as Recipe).id)

        // A notification without a website URL opens no recipe
        OneSignal.handleNotificationOpen(app, JSONArray().put(JSONObject().put("alert", "Hi").put("custom", JSONObject().put("i", "n-2").toString())), false, "n-2")
        ShadowLooper.idleMainLooper()
        // This drains every queued started activity; the sequence ends when nextStartedActivity
        // returns null, and none of the drained intents may target the detail screen.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == RecipeDetailActivity::class.java.name })
    }
}
