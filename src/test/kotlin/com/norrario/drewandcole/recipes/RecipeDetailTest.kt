/*
 * Robolectric tests of the recipe detail screen, each built by open from a recipe loaded through
 * RecipeController. They cover the shown likes and capacity, the share chooser, the featured
 * product, and liking both signed in and signed out, where the sign-up wall opens with request
 * code 102. They also cover the method steps from the tutorial through to ShareActivity (request
 * code 100), resuming at a given step, video playback through WebViewActivity, YouTube ID parsing
 * and deep links. The screen's state lives in Koin-held singletons (SharedPref, RecipeService,
 * UserService), so the tests read results back from them.
 */
package com.norrario.drewandcole.recipes

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.norrario.drewandcole.R
import com.norrario.drewandcole.WebViewActivity
import com.norrario.drewandcole.activities.SignUpWallActivity
import com.norrario.drewandcole.activities.recipes.MethodTutorialActivity
import com.norrario.drewandcole.activities.recipes.RecipeDeeplinkActivity
import com.norrario.drewandcole.activities.recipes.RecipeDetailActivity
import com.norrario.drewandcole.activities.share.ShareActivity
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.extensions.extractedYouTubeID
import com.norrario.drewandcole.services.RecipeService
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.utils.SharedPref
import com.norrario.drewandcole.signIn
import com.norrario.drewandcole.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class RecipeDetailTest {
    /**
     * Builds the detail screen from a fresh copy of the recipe. When likes is given, it overwrites
     * the recipe's likes string before the recipe goes into the intent. When step is given, it
     * adds the STEP extra, so open(4, step = 2) starts the method at step 2.
     */
    private fun open(id: Int, step: Int? = null, likes: String? = null) = Robolectric.buildActivity(RecipeDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity::class.java)
            .putExtra(SerializableKey.RECIPE.name, loadRecipe(id).apply { likes?.let { this.likes = it } }).apply { step?.let { putExtra(SerializableKey.STEP.name, it) } })
        .setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test fun detailShowsTheRecipeAndSharesItsUrl() {
        // Likes are forced to "0", so the wait for "38" shows that the screen replaces the passed
        // count with a freshly loaded one.
        val detail = open(9, likes = "0")
        waitFor { detail.text(R.id.textView_recipe_detail_likes) == "38" }
        assertEquals("4.8L", detail.text(R.id.textView_recipe_detail_capacity))
        // The ingredients heading shows the recipe's title.
        assertEquals(loadRecipe(9).title, detail.text(R.id.textView_recipe_detail_ingredients_title))
        assertFalse(detail.shown(R.id.textView_recipe_detail_prep_time))
        assertFalse(detail.shown(R.id.button_recipe_detail_video_play))
        detail.findViewById<View>(R.id.button_recipe_detail_share).performClick()
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent under EXTRA_INTENT, and that intent's text must be a
        // recipe URL on the site.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("https://recipes-site.example/recipes/"))
    }

    @Test fun featuredProductShownIsTheOneOpened() {
        // Waits until the featured products are stored in SharedPref before the screen is built.
        waitFor { SharedPref(RuntimeEnvironment.getApplication()).contain(SharedPrefKey.FEATUREDPRODUCTS) }
        val detail = open(4)
        // Collects 20 reads of featuredProduct and takes the one whose name matches the title on
        // screen; first throws if no read matches.
        val products = koin<com.norrario.drewandcole.services.FeaturedProductService>().run { List(20) { featuredProduct!! } }
        val shown = products.first { it.name == detail.text(R.id.textView_recipe_detail_product_title) }
        assertEquals(shown.title, detail.text(R.id.textView_recipe_detail_product_description))
        // All five clicks must open the same product URL, so the screen keeps the product it first
        // showed.
        repeat(5) {
            detail.findViewById<View>(R.id.button_recipe_detail_featured_product).performClick()
            assertEquals(shown.url.toString(), shadowOf(detail).nextStartedActivity.getSerializableExtra(SerializableKey.URL.name).toString())
        }
    }

    @Test fun likeSignedInTogglesThroughTheServices() {
        signIn()
        val detail = open(4)
        val like = detail.findViewById<View>(R.id.button_recipe_detail_like)
        like.performClick()
        assertTrue(like.isSelected)
        // Recipe 4's count goes from 27 to 28 on like and back to 27 on unlike, and likedRecipes
        // follows with [4] and then [].
        waitFor { detail.text(R.id.textView_recipe_detail_likes) == "28" }
        assertEquals(listOf(4), koin<UserService>().current!!.likedRecipes)
        like.performClick()
        assertFalse(like.isSelected)
        waitFor { detail.text(R.id.textView_recipe_detail_likes) == "27" }
        assertEquals(listOf<Int>(), koin<UserService>().current!!.likedRecipes)
        // A like the server refuses (an expired session) opens the sign-up wall
        koin<SharedPref>()[SharedPrefKey.USERTOKEN] = "expired"
        like.performClick()
        waitFor { shadowOf(detail).peekNextStartedActivityForResult() != null }
        // The refused like starts the wall for a result with request code 102, the same code the
        // signed-out path uses.
        assertEquals(102, shadowOf(detail).nextStartedActivityForResult.requestCode)
    }

    @Test fun likeSignedOutOpensTheWallAndRetriesAfterLogin() {
        val recipe = loadRecipe(4)
        // Signed out, RecipeController.like returns false.
        assertFalse(koin<RecipeController>().like(recipe))
        val detail = open(4)
        detail.findViewById<View>(R.id.button_recipe_detail_like).performClick()
        val wall = shadowOf(detail).nextStartedActivityForResult
        assertEquals(SignUpWallActivity::class.java.name, wall.intent.component!!.className)
        assertEquals(102, wall.requestCode)
        signIn()
        // Returning RESULT_OK with the recipe in the data intent makes the screen retry the like,
        // now signed in.
        shadowOf(detail).receiveResult(wall.intent, Activity.RESULT_OK, Intent().putExtra(SerializableKey.RECIPE.name, recipe))
        waitFor { koin<UserService>().current!!.likedRecipes == listOf(4) }
        assertTrue(detail.findViewById<View>(R.id.button_recipe_detail_like).isSelected)
    }

    @Test fun methodStepsFromStartToFinish() {
        val detail = open(4)
        val next = detail.findViewById<Button>(R.id.button_recipe_detail_visible_next)
        val back = detail.findViewById<Button>(R.id.button_recipe_detail_visible_back)
        detail.findViewById<View>(R.id.button_recipe_detail_tab_method).performClick()
        // With the tutorial not yet marked as shown, start opens MethodTutorialActivity for a
        // result. Its RESULT_OK sets SHOWNMETHODTUTORIAL and reveals the step navigation.
        detail.findViewById<View>(R.id.button_recipe_detail_start_method).performClick()
        val tutorial = shadowOf(detail).nextStartedActivityForResult
        assertEquals(MethodTutorialActivity::class.java.name, tutorial.intent.component!!.className)
        shadowOf(detail).receiveResult(tutorial.intent, Activity.RESULT_OK, null)
        assertEquals(true, koin<SharedPref>()[SharedPrefKey.SHOWNMETHODTUTORIAL])
        assertTrue(detail.shown(R.id.layout_recipe_detail_method_navigation))
        // At step 0, back is disabled.
        assertFalse(back.isEnabled)
        next.performClick()
        assertEquals(1, koin<RecipeService>().lastRecipe!!.step)
        assertTrue(back.isEnabled)
        // The invisible next and back buttons step just like the visible ones: step 1 goes to 2,
        // where Next reads "Finish", and then back to 1.
        detail.findViewById<View>(R.id.button_recipe_detail_invisible_next).performClick()
        assertEquals("Finish", next.text.toString())
        detail.findViewById<View>(R.id.button_recipe_detail_invisible_back).performClick()
        assertEquals(1, koin<RecipeService>().lastRecipe!!.step)
        val list = detail.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView_recipe_detail)
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        // The current step's row is drawn at full alpha, while the others, such as step 0, are
        // dimmed to 0.13.
        assertEquals(1.0f, list.findViewHolderForAdapterPosition(1)!!.itemView.alpha)
        assertEquals(0.13f, list.findViewHolderForAdapterPosition(0)!!.itemView.alpha)
        // The first press goes from step 1 to 2; the second, on Finish, clears lastRecipe and
        // opens ShareActivity for a result with request code 100. Its RESULT_OK closes the detail
        // screen.
        next.performClick(); next.performClick()
        assertNull(koin<RecipeService>().lastRecipe)
        val share = shadowOf(detail).nextStartedActivityForResult
        assertEquals(ShareActivity::class.java.name, share.intent.component!!.className)
        assertEquals(100, share.requestCode)
        shadowOf(detail).receiveResult(share.intent, Activity.RESULT_OK, null)
        assertTrue(detail.isFinishing)
    }

    @Test fun openedAtAStepResumesThereAndCloseClearsIt() {
        // With the tutorial already marked as shown, opening at a step goes straight into the
        // method layout.
        koin<SharedPref>()[SharedPrefKey.SHOWNMETHODTUTORIAL] = true
        val detail = open(4, step = 2)
        assertTrue(detail.shown(R.id.layout_recipe_detail_method))
        // Step 2 is the last step of recipe 4, so Next already reads "Finish".
        assertEquals("Finish", detail.text(R.id.button_recipe_detail_visible_next))
        assertEquals(2, koin<RecipeService>().lastRecipe!!.step)
        // Close clears the saved step and shows the start layout again.
        detail.findViewById<View>(R.id.button_recipe_detail_method_close).performClick()
        assertNull(koin<RecipeService>().lastRecipe)
        assertTrue(detail.shown(R.id.layout_recipe_detail_start_method))
    }

    @Test fun videoOpensInTheWebViewWithoutYouTube() {
        val detail = open(4)
        assertTrue(detail.shown(R.id.button_recipe_detail_video_play))
        detail.findViewById<View>(R.id.button_recipe_detail_video_play).performClick()
        // With no app installed to handle YouTube, play opens WebViewActivity with the watch URL
        // as the URL extra.
        val web = shadowOf(detail).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(URL("https://www.youtube.com/watch?v=Sm9TrB3xk2Q"), web.getSerializableExtra(SerializableKey.URL.name))
        // extractedYouTubeID reads the ID from the watch?v=, youtu.be and embed forms, drops a
        // trailing query, and gives null for other hosts.
        assertEquals("Sm9TrB3xk2Q", "https://www.youtube.com/watch?v=Sm9TrB3xk2Q".extractedYouTubeID)
        assertEquals("Sm9TrB3xk2Q", "https://youtu.be/Sm9TrB3xk2Q".extractedYouTubeID)
        assertEquals("Sm9TrB3xk2Q", "https://www.youtube.com/embed/Sm9TrB3xk2Q?rel=0".extractedYouTubeID)
        assertNull("https://vimeo.example/12345678901".extractedYouTubeID)
    }

    @Test fun deepLinkOpensTheRecipeOrJustCloses() {
        val app = RuntimeEnvironment.getApplication()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("drewandcole://recipe/open?id=5")).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(RecipeDeeplinkActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val deepLink = Robolectric.buildActivity(RecipeDeeplinkActivity::class.java, link).setup().get()
        // The deep link loads recipe 5 by its id query, starts the detail screen with it, and then
        // finishes.
        waitFor { deepLink.isFinishing }
        assertEquals(5, shadowOf(deepLink).nextStartedActivity.getSerializableExtra(SerializableKey.RECIPE.name).let { (it as com.norrario.drewandcole.models.recipe.Recipe).id })
        // Without an id query, the activity is already finishing after setup and starts nothing.
        val bare = Robolectric.buildActivity(RecipeDeeplinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("drewandcole://recipe/open"))).setup().get()
        assertTrue(bare.isFinishing)
        assertNull(shadowOf(bare).nextStartedActivity)
    }
}
