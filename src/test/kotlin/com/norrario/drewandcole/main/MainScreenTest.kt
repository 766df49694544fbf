/*
 * Drives MainActivity and CollectionsTutorialActivity under Robolectric to check the bottom
 * navigation, the home collections lists, the sign-up wall and the resume banner. main() writes
 * the home-tutorial flag into SharedPref before building the activity, so the tutorial only opens
 * when a test asks for it. Fragments are reached through TabBarItem's fragment property. Results
 * of started activities are fed back with shadowOf(...).receiveResult, so a test can play the
 * sign-up wall or the tutorial without running them. Asynchronous loads are awaited with waitFor,
 * and the last MainActivity test checks that after teardown no tab's fragment stays registered on
 * the default EventBus.
 */
package com.norrario.drewandcole.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norrario.drewandcole.*
import com.norrario.drewandcole.activities.*
import com.norrario.drewandcole.activities.recipes.RecipeDetailActivity
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.enums.*
import com.norrario.drewandcole.extensions.getData
import com.norrario.drewandcole.extensions.timeOfDay
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.services.*
import com.norrario.drewandcole.utils.SharedPref
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext.get
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * A getter, so each use builds a fresh SharedPref over the application context.
     */
    private val pref get() = SharedPref(RuntimeEnvironment.getApplication())

    /**
     * The flag has to be written before setup, because MainActivity reads it while it is created;
     * the default true keeps the tutorial from opening.
     */
    private fun main(tutorialShown: Boolean = true) = run {
        pref[SharedPrefKey.SHOWNHOMETUTORIAL] = tutorialShown
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @Test fun bottomNavigationShowsEachTabAndReusesItsFragment() {
        val controller = main()
        val activity = controller.get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.navigation)
        // Collections is the tab that shows at start.
        assertTrue(TabBarItem.COLLECTIONS.fragment.isVisible)
        // Recipes and Collections are each visited twice; after every selection exactly the
        // selected tab's fragment must be visible, and the message names the tab and the fragment
        // that failed.
        for (tab in listOf(TabBarItem.RECIPES, TabBarItem.LIKED, TabBarItem.ACCOUNT, TabBarItem.RECIPES, TabBarItem.COLLECTIONS)) {
            nav.selectedItemId = tab.id
            TabBarItem.values().forEach { assertEquals("$tab/$it", it == tab, it.fragment.isVisible) }
        }
        // The loop visits four distinct tabs, so exactly four fragments means revisiting Recipes
        // and Collections reused their fragments instead of adding new ones.
        assertEquals(4, activity.supportFragmentManager.fragments.size)
        // Liked tab signed out opens the sign-up wall
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.any { it.component?.className == SignUpWallActivity::class.java.name })
        // Results reach the visible fragment: a like failed signed out on the Recipes tab is retried after login
        nav.selectedItemId = TabBarItem.RECIPES.id
        // The like below needs a real recipe, so the test waits for the Recipes grid to load and
        // takes its first entry.
        val recipe = waitForRecipes()
        get(RecipeController::class.java).like(recipe)
        // A like made while signed out starts the sign-up wall for a result, and the answer fed
        // back below must carry this request code, 102.
        val wall = shadowOf(activity).nextStartedActivityForResult
        assertEquals(102, wall.requestCode)
        // The user is signed in before the result arrives, so the retried like has someone to
        // belong to.
        signIn()
        // The OK result carries the recipe under SerializableKey.RECIPE; the activity passes it on
        // to the visible Recipes fragment, which retries the like.
        shadowOf(activity).receiveResult(wall.intent, Activity.RESULT_OK, Intent().putExtra(SerializableKey.RECIPE.name, recipe))
        // Passes only once the signed-in user's likes are exactly this one recipe.
        waitFor { get(UserService::class.java).current!!.likedRecipes == listOf(recipe.id) }
        controller.pause().stop().destroy()
    }

    /**
     * requireView throws if the Recipes fragment has no view yet, so this is only called after
     * that tab has been shown.
     */
    private fun waitForRecipes(): Recipe {
        val grid = TabBarItem.RECIPES.fragment.requireView().findViewById<android.widget.GridView>(R.id.gridView_recipe)
        waitFor { grid.adapter.count > 0 }
        @Suppress("UNCHECKED_CAST")
        return (grid.adapter.getItem(0) as com.norrario.drewandcole.viewmodels.RecipeViewModel).recipe
    }

    @Test fun homeShowsListsForTimeOfDayAndLinksToRecipesTab() {
        // The featured products cached by the app's start-up load are needed below to check the
        // product card, so the test waits for them before building the activity.
        waitFor { pref.contain(SharedPrefKey.FEATUREDPRODUCTS) }
        // With the flag false, the activity opens the tutorial on its first visit.
        val controller = main(tutorialShown = false)
        val activity = controller.get()
        val view = TabBarItem.COLLECTIONS.fragment.requireView()
        // First visit: the tutorial opens, its OK result sets the flag
        val tutorial = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CollectionsTutorialActivity::class.java.name, tutorial.intent.component!!.className)
        shadowOf(activity).receiveResult(tutorial.intent, Activity.RESULT_OK, Intent())
        assertEquals(true, pref[SharedPrefKey.SHOWNHOMETUTORIAL])

        // The expected title is picked with Calendar.getInstance().timeOfDay, so the test passes
        // at any hour; an evening run, for example, expects "Dinner Tonight".
        val seasonal = mapOf(TimeOfDay.MORNING to "Breakfast Ideas", TimeOfDay.AFTERNOON to "Light Lunches", TimeOfDay.EVENING to "Dinner Tonight")
        val title = view.findViewById<TextView>(R.id.textView_collection_seasonal_title)
        waitFor { title.text.toString() == seasonal[Calendar.getInstance().timeOfDay] }
        assertEquals("Weekend Baking", view.findViewById<TextView>(R.id.textView_collection_inspiration_title).text.toString())
        // Three featured recipes and five most-liked recipes come back from the data set.
        assertEquals(3, view.findViewById<RecyclerView>(R.id.recyclerView_collection_featured).adapter!!.itemCount)
        assertEquals(5, view.findViewById<RecyclerView>(R.id.recyclerView_collection_most_liked).adapter!!.itemCount)
        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_no_result_message_seasonal).visibility)
        assertEquals(View.VISIBLE, view.findViewById<Button>(R.id.button_collection_view_more_seasonal).visibility)

        // Featured product card opens the page of the product it shows
        val shown = view.findViewById<TextView>(R.id.textView_collection_product_title).text.toString()
        // The card's link is checked against the cached product whose name the card shows, not
        // against a fixed product.
        view.findViewById<Button>(R.id.button_collection_product).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        val products = pref.getData(SharedPrefKey.FEATUREDPRODUCTS, com.norrario.drewandcole.FeaturedProducts::class.java)!!.products
        assertEquals(products.first { it.name == shown }.url, page.getSerializableExtra(SerializableKey.URL.name))

        // Search opens the Recipes tab; view more of the seasonal list shows it there, newest first
        val nav = activity.findViewById<BottomNavigationView>(R.id.navigation)
        // Search switches to the Recipes tab with no filter applied, so the count shows all 13
        // recipes.
        view.findViewById<ImageButton>(R.id.button_collection_feature_search).performClick()
        val count = TabBarItem.RECIPES.fragment.requireView().findViewById<TextView>(R.id.textView_recipes_recipe_count)
        waitFor { count.text.toString() == "13 Recipes" }
        // The view-more buttons sit on the Collections view, so that tab is shown again before
        // each click.
        nav.selectedItemId = TabBarItem.COLLECTIONS.id
        val recipes = get(RecipeController::class.java)
        // View more of the seasonal list switches to Recipes, sets the INSPIRATIONS category to
        // just the seasonal title and sorts newest first, which narrows the grid to 4 recipes.
        view.findViewById<Button>(R.id.button_collection_view_more_seasonal).performClick()
        assertTrue(TabBarItem.RECIPES.fragment.isVisible)
        assertEquals(listOf(title.text.toString()), recipes.filterOptions.categories[FilterType.INSPIRATIONS]!!.map { it.name })
        assertEquals(SortOption.TIME_LATEST, recipes.filterOptions.sortOption)
        waitFor { count.text.toString() == "4 Recipes" }
        nav.selectedItemId = TabBarItem.COLLECTIONS.id
        // View more of the most-liked list sorts by likes and clears the INSPIRATIONS category
        // that the seasonal button set.
        view.findViewById<Button>(R.id.button_collection_view_more_like).performClick()
        assertEquals(SortOption.LIKES, recipes.filterOptions.sortOption)
        assertTrue(recipes.filterOptions.categories[FilterType.INSPIRATIONS]!!.isEmpty())
        controller.pause().stop().destroy()
    }

    @Test fun homeLikesFeaturedRecipeAndResumesLastRecipe() {
        val controller = main()
        val activity = controller.get()
        val view = TabBarItem.COLLECTIONS.fragment.requireView()
        val featured = view.findViewById<RecyclerView>(R.id.recyclerView_collection_featured)
        // The like button belongs to the featured carousel, so the test waits until its three
        // recipes have loaded.
        waitFor { featured.adapter!!.itemCount == 3 }
        val like = view.findViewById<ImageButton>(R.id.button_collection_feature_like)
        // Signed out, the like opens the sign-up wall instead of liking.
        like.performClick()
        assertEquals(SignUpWallActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        signIn()
        like.performClick()
        val users = get(UserService::class.java)
        waitFor { users.current!!.likedRecipes!!.isNotEmpty() }
        // Any one of the three featured recipes (ids 1, 4 and 8) may be the one shown under the
        // button, so the single liked id only has to be one of them.
        assertTrue(users.current!!.likedRecipes!!.single() in listOf(1, 4, 8))
        assertTrue(like.isSelected)

        // Resume banner: the last recipe at its step
        val service = get(RecipeService::class.java)
        get(RecipeController::class.java).getByID("4") { service.setLast(it, 1) }
        // setLast runs in the fetch callback, so the test waits until the service holds the last
        // recipe.
        waitFor { service.lastRecipe != null }
        // Pausing and resuming makes the fragment read the last recipe again, which shows the
        // banner.
        controller.pause().resume()
        val banner = view.findViewById<View>(R.id.layout_collection_resume)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Lemon Herb Salmon Traybake", view.findViewById<TextView>(R.id.textView_collection_resume_title).text.toString())
        banner.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(RecipeDetailActivity::class.java.name, detail.component!!.className)
        // The step saved with setLast is passed on as the STEP extra; -1 would mean the extra is
        // absent.
        assertEquals(1, detail.getIntExtra(SerializableKey.STEP.name, -1))
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = TabBarItem.COLLECTIONS.id
        // Closing the banner hides it and also clears the saved last recipe in the service.
        view.findViewById<ImageButton>(R.id.button_collection_resume_close).performClick()
        assertEquals(View.GONE, banner.visibility)
        assertNull(service.lastRecipe)
        controller.pause().stop().destroy()
    }

    @Test fun viewMoreWaitsForTheListsAndTheGoneScreenHearsNoFilterChanges() {
        // Backend.failWith makes the home lists fail to load, so both view-more clicks find no
        // lists and the Collections tab stays in front.
        backend.Backend.failWith = 503
        val controller = main()
        val view = TabBarItem.COLLECTIONS.fragment.requireView()
        view.findViewById<Button>(R.id.button_collection_view_more_seasonal).performClick()
        view.findViewById<Button>(R.id.button_collection_view_more_inspiration).performClick()
        assertTrue(TabBarItem.COLLECTIONS.fragment.isVisible)
        // Switching to Recipes before teardown means a second tab's fragment has been shown and
        // must also unregister.
        controller.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = TabBarItem.RECIPES.id
        controller.pause().stop().destroy()
        // After destroy, no tab fragment may remain registered on the default EventBus, so filter
        // changes posted later reach none of them.
        TabBarItem.values().forEach { assertFalse("$it", org.greenrobot.eventbus.EventBus.getDefault().isRegistered(it.fragment)) }
    }

    @Test fun collectionsTutorialPagesThenFinishesOk() {
        // The tutorial is built on its own, outside MainActivity.
        val controller = Robolectric.buildActivity(CollectionsTutorialActivity::class.java).setup()
        val activity = controller.get()
        val pager = activity.findViewById<ViewPager>(R.id.pager_tutorial)
        val next = activity.findViewById<Button>(R.id.button_tutorial_next)
        assertEquals(3, pager.adapter!!.count)
        // Back on the first page does not finish the tutorial.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        next.performClick(); next.performClick()
        // Each poll advances the main looper by 100 ms and lets the pager compute its scroll, so
        // the smooth scroll settles on the last page (index 2), where the button reads "Let’s
        // Start!".
        waitFor { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); pager.computeScroll(); pager.currentItem == 2 && next.text.toString() == "Let’s Start!" }
        // createdFromResId gives the resource the progress image was inflated from, here the 3 of
        // 3 image.
        val progress = shadowOf(activity.findViewById<android.widget.ImageView>(R.id.imageView_tutorial_progress).drawable).createdFromResId
        assertEquals(R.drawable.img_tutorial_progress_3_3, progress)
        // A third click, made on the last page, finishes the activity with RESULT_OK.
        next.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
