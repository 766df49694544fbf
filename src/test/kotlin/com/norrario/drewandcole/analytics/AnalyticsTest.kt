/*
 * Checks which screen names, events, user properties, user id and collection flag the app hands to
 * Firebase Analytics, running under Robolectric. RecordingFirebaseAnalytics is installed through
 * @Config as a shadow of FirebaseAnalytics, so each shadowed call the app makes is written into
 * the shared Firebase object and goes no further. That object is a process-wide singleton, so
 * clear() empties it before each test. The tests then drive activities or controllers taken from
 * the Koin context, wait for asynchronous work with waitFor, and read the recorded values back.
 */
package com.norrario.drewandcole.analytics

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrario.drewandcole.R
import com.norrario.drewandcole.activities.MainActivity
import com.norrario.drewandcole.activities.recipes.RecipeDetailActivity
import com.norrario.drewandcole.controllers.AccountController
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.models.filters.Filter
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** What the served Firebase Analytics is handed. */
object Firebase {
    /**
     * Screen names in call order, so last() is the most recent setCurrentScreen.
     */
    val screens = mutableListOf<String?>()
    /**
     * Every logEvent call as name and bundle, in call order, so event() can pick the latest call
     * of a given name.
     */
    val events = mutableListOf<Pair<String, Bundle?>>()
    /**
     * A property set twice keeps only its latest value, and a property set to null reads back the
     * same as one never set.
     */
    val properties = linkedMapOf<String, String?>()
    var userId: String? = null
    /**
     * Stays null until setAnalyticsCollectionEnabled is called, so a test can tell a call with
     * false apart from no call at all.
     */
    var collection: Boolean? = null
}

/**
 * Robolectric routes the matching FirebaseAnalytics methods to these, so the signatures must match
 * the real ones; each one only records its arguments in Firebase.
 */
@Implements(FirebaseAnalytics::class)
class RecordingFirebaseAnalytics {
    /**
     * Only the screen name is kept; the activity and class name are dropped.
     */
    @Implementation fun setCurrentScreen(activity: Activity, name: String?, className: String?) { Firebase.screens += name }
    @Implementation fun logEvent(name: String, params: Bundle?) { Firebase.events += name to params }
    @Implementation fun setUserProperty(name: String, value: String?) { Firebase.properties[name] = value }
    @Implementation fun setUserId(id: String?) { Firebase.userId = id }
    @Implementation fun setAnalyticsCollectionEnabled(enabled: Boolean) { Firebase.collection = enabled }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingFirebaseAnalytics::class])
class AnalyticsTest {
    /**
     * Firebase outlives each test in the same JVM, so without this reset one test would see
     * another's screens, events and properties.
     */
    @Before fun clear() {
        Firebase.screens.clear(); Firebase.events.clear(); Firebase.properties.clear(); Firebase.userId = null; Firebase.collection = null
    }

    /**
     * Returns the bundle of the latest event with this name; last throws if no such event was
     * logged, and !! fails the test if it was logged without a bundle.
     */
    private fun event(name: String) = Firebase.events.last { it.first == name }.second!!

    @Test fun recipeScreenAndEventCarryTheRecipeTitle() {
        var recipe: Recipe? = null
        // The callback runs asynchronously, so waitFor polls until it has set recipe.
        StandAloneContext.get(RecipeController::class.java).getByID("4") { recipe = it }
        waitFor { recipe != null }
        // The detail screen reads the recipe from the RECIPE extra, so the recipe built by the
        // controller is passed in as it is.
        val intent = Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity::class.java).putExtra("RECIPE", recipe)
        Robolectric.buildActivity(RecipeDetailActivity::class.java, intent).setup()
        assertEquals("Recipe: Lemon Herb Salmon Traybake", Firebase.screens.last())
        val params = event("VIEW_RECIPE")
        assertEquals("Lemon Herb Salmon Traybake Recipe Screen", params.getString("screen"))
        assertEquals("Lemon Herb Salmon Traybake", params.getString("recipe_name"))
        assertEquals("15", params.getString("preparation_time"))
        assertEquals("20", params.getString("cooking_time"))
        // The times arrive as strings, while video_available is stored as a Boolean.
        assertEquals(true, params.getBoolean("video_available"))
    }

    @Test fun homeViewMoreLogsTheListName() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The inspiration list fills asynchronously; the click is only made once its adapter has
        // items, so the event carries the loaded list's name and position.
        waitFor { main.get().findViewById<RecyclerView>(R.id.recyclerView_collection_inspiration).adapter!!.itemCount > 0 }
        main.get().findViewById<Button>(R.id.button_collection_view_more_inspiration).performClick()
        assertTrue("homepage" in Firebase.screens)
        val params = event("WEEKEND_BAKING_VIEW_ALL_CTA")
        assertEquals("Weekend Baking", params.getString("list"))
        assertEquals(3, params.getInt("list_position"))
        assertEquals("Home", params.getString("screen"))
        main.pause().stop().destroy()
    }

    @Test fun signedInUserPropertiesReachAnalytics() {
        // Two owned products are set before registering so that product_settings has something to
        // report.
        val user = User("x", "anna@mail.com", "secret1", false).apply {
            products = listOf(Filter(22, "Stand Mixer"), Filter(25, "Air Fryer"))
        }
        StandAloneContext.get(AccountController::class.java).register(user)
        val users = StandAloneContext.get(UserService::class.java)
        // Registration completes asynchronously; current becomes non-null once the user is signed
        // in.
        waitFor { users.current != null }
        assertEquals(users.current!!.id, Firebase.userId)
        assertEquals("Yes", Firebase.properties["registered"])
        // Product names are joined with commas and no spaces, in the order the user holds them.
        assertEquals("Stand Mixer,Air Fryer", Firebase.properties["product_settings"])
        // No dietary choices were set, so this property reads null.
        assertEquals(null, Firebase.properties["dietary_requirements"])
        assertEquals(false, Firebase.collection)

        // Clearing the user signs out: the user id goes back to null and registered becomes "No".
        users.clear()
        assertEquals(null, Firebase.userId)
        assertEquals("No", Firebase.properties["registered"])
    }
}
