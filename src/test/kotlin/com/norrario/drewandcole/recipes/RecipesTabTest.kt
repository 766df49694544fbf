/*
 * Robolectric tests of the recipes and liked tabs of MainActivity, the filter screen, the grid
 * hearts and the filter labels. main builds MainActivity and selects a tab, and view then finds
 * views inside that tab's fragment. Filters, searches and likes all pass through the Koin-held
 * RecipeController and UserService. The tests check the resulting counts: 13 recipes in all, 10 on
 * the first page. Each MainActivity test ends by driving the activity through destroy.
 */
package com.norrario.drewandcole.recipes

import android.app.Activity
import android.content.Intent
import android.view.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norrario.drewandcole.*
import com.norrario.drewandcole.activities.MainActivity
import com.norrario.drewandcole.activities.SignUpWallActivity
import com.norrario.drewandcole.activities.filter.FilterActivity
import com.norrario.drewandcole.activities.recipes.RecipeDetailActivity
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.enums.*
import com.norrario.drewandcole.models.filters.Filter
import com.norrario.drewandcole.models.filters.viewModel
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.utils.SharedPref
import com.norrario.drewandcole.viewmodels.RecipeViewModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext.get
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RecipesTabTest {
    /**
     * SHOWNHOMETUTORIAL is set before the activity is built, so MainActivity starts as if the home
     * tutorial had been seen. The tab is chosen by setting the navigation's selectedItemId to the
     * TabBarItem's id.
     */
    private fun main(tab: TabBarItem) = run {
        SharedPref(RuntimeEnvironment.getApplication())[SharedPrefKey.SHOWNHOMETUTORIAL] = true
        Robolectric.buildActivity(MainActivity::class.java).setup().also {
            it.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = tab.id
        }
    }

    /**
     * This looks inside the tab's fragment view, so requireView throws if that fragment has no
     * view yet.
     */
    private fun <T : View> view(tab: TabBarItem, id: Int): T = tab.fragment.requireView().findViewById(id)

    @Test fun recipesTabPagesSearchesAndOpensFilterAndDetail() {
        val controller = main(TabBarItem.RECIPES)
        val grid = view<GridView>(TabBarItem.RECIPES, R.id.gridView_recipe)
        val count = view<TextView>(TabBarItem.RECIPES, R.id.textView_recipes_recipe_count)
        // The first page holds 10 of the 13 recipes, while the label already counts all 13.
        waitFor { grid.adapter.count == 10 && count.text.toString() == "13 Recipes" }
        // next page on scroll to the end
        shadowOf(grid).onScrollListener.run {
            // A fling followed by onScroll with first visible 0, 10 visible and 10 in total
            // reports the end of the grid. That makes the tab fetch the next page, which adds the
            // last 3 recipes.
            onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING)
            onScroll(grid, 0, 10, 10)
        }
        waitFor { grid.adapter.count == 13 }

        // search after the delay, Enter at once, close resets
        view<Button>(TabBarItem.RECIPES, R.id.button_recipes_search).performClick()
        val search = view<EditText>(TabBarItem.RECIPES, R.id.editText_recipes_search)
        search.setText("brownies")
        // "brownies" matches a single recipe; the label keeps the "Recipes" plural even for one
        // result.
        waitFor { grid.adapter.count == 1 && count.text.toString() == "1 Recipes" }
        search.setText("pancakes")
        // Enter runs the search without the typing delay, and the first result is then the
        // pancakes recipe.
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        waitFor { (grid.adapter.getItem(0) as RecipeViewModel).recipe.title == "Fluffy Buttermilk Pancakes" }
        search.setText("nothing-matches")
        waitFor { grid.adapter.count == 0 }
        // A search with no matches empties the grid and shows the no-result layout.
        assertEquals(View.VISIBLE, view<View>(TabBarItem.RECIPES, R.id.layout_no_result_message).visibility)
        view<ImageButton>(TabBarItem.RECIPES, R.id.button_recipes_search_close).performClick()
        waitFor { count.text.toString() == "13 Recipes" }
        // Closing the search clears the controller's keyword as well as restoring the count of 13.
        assertNull(get(RecipeController::class.java).filterOptions.keyword)

        val activity = controller.get()
        view<ImageButton>(TabBarItem.RECIPES, R.id.button_recipes_filter).performClick()
        val filter = shadowOf(activity).nextStartedActivity
        assertEquals(FilterActivity::class.java.name, filter.component!!.className)
        // The filter screen receives the current total, 13, as TOTALRECIPES; the -1 default would
        // show up if the extra were missing.
        assertEquals(13, filter.getIntExtra(SerializableKey.TOTALRECIPES.name, -1))
        // getView builds a fresh cell for position 0, and clicking it opens the detail screen.
        grid.adapter.getView(0, null, grid).performClick()
        assertEquals(RecipeDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        controller.pause().stop().destroy()
    }

    @Test fun likedTabShowsTheUsersLikedRecipes() {
        signIn()
        val recipes = get(RecipeController::class.java)
        var brownies: Recipe? = null
        recipes.getByID("8") { brownies = it }
        waitFor { brownies != null }
        // The like goes through the controller directly, before the liked tab exists, and the wait
        // confirms that UserService holds it.
        recipes.like(brownies!!)
        waitFor { get(UserService::class.java).current!!.likedRecipes == listOf(8) }
        val controller = main(TabBarItem.LIKED)
        val grid = view<GridView>(TabBarItem.LIKED, R.id.gridView_recipe)
        waitFor { grid.adapter.count == 1 }
        assertEquals(8, (grid.adapter.getItem(0) as RecipeViewModel).recipe.id)
        // Signed in, showing the liked tab starts no other activity.
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        controller.pause().stop().destroy()
    }

    @Test fun filterScreenTogglesSortsClearsAndCloses() {
        val pref = SharedPref(RuntimeEnvironment.getApplication())
        // Waits until the filter lists are stored in SharedPref, because the filter screen is
        // built from them.
        waitFor { pref.contain(SharedPrefKey.FILTERS) }
        val intent = Intent(RuntimeEnvironment.getApplication(), FilterActivity::class.java).putExtra(SerializableKey.TOTALRECIPES.name, 13)
        val screen = Robolectric.buildActivity(FilterActivity::class.java, intent).setup()
        val activity = screen.get()
        val count = activity.findViewById<TextView>(R.id.textView_filter_recipe_count)
        assertEquals("13 Recipes", count.text.toString())
        val lists = listOf(R.id.recyclerView_filter_products, R.id.recyclerView_filter_dishes, R.id.recyclerView_filter_ingredient, R.id.recyclerView_filter_inspiration)
            .map { activity.findViewById<RecyclerView>(it) }
        // Products, dishes, ingredients and inspirations hold 6, 5, 7 and 5 entries.
        assertEquals(listOf(6, 5, 7, 5), lists.map { it.adapter!!.itemCount })
        waitFor { lists[3].findViewHolderForAdapterPosition(3) != null }
        // Left and come back to: the count still follows the filters
        screen.pause().stop().restart().resume()
        // Inspiration 74 Weekend Baking: recipes 1, 8, 11, 13
        lists[3].findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val recipes = get(RecipeController::class.java)
        // The click adds id 74 to the inspire_me parameter, and the count refetches to 4 even
        // though the screen was stopped and restarted before.
        assertEquals(listOf(74), recipes.filterOptions.parameters["inspire_me"])
        waitFor { count.text.toString() == "4 Recipes" }

        activity.findViewById<View>(R.id.button_filter_sort).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The sort dialog lists six options; item 3 selects title A to Z.
        assertEquals(6, dialog.listView.adapter.count)
        dialog.listView.performItemClick(null, 3, 3)
        assertEquals(SortOption.TITLE_AZ, recipes.filterOptions.sortOption)
        // The sort change starts a fetch, so the test waits until the controller is no longer
        // fetching before it reads the sort label.
        waitFor { !recipes.isFetching }
        assertEquals("A - Z", activity.findViewById<TextView>(R.id.textView_filter_sort_by).text.toString())

        activity.findViewById<View>(R.id.button_filter_clear).performClick()
        waitFor { count.text.toString() == "13 Recipes" }
        // Clear empties the selected filters and brings the count back to all 13.
        assertTrue(recipes.filterOptions.viewModels.isEmpty())
        val more = activity.findViewById<Button>(R.id.button_filter_viewMore_ingredient)
        more.performClick()
        // A view-more button hides itself once pressed.
        assertEquals(View.GONE, more.visibility)
        activity.findViewById<View>(R.id.button_filter_done).performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * The narrow width qualifier gives the filter grids fewer columns, so only some lists
     * overflow.
     */
    @Test @Config(qualifiers = "w200dp") fun filterScreenHidesMoreWhereTheListFits() {
        waitFor { SharedPref(RuntimeEnvironment.getApplication()).contain(SharedPrefKey.FILTERS) }
        val activity = Robolectric.buildActivity(FilterActivity::class.java).setup().get()
        val more = listOf(R.id.button_filter_viewMore_product, R.id.button_filter_viewMore_dishes, R.id.button_filter_viewMore_ingredient, R.id.button_filter_viewMore_inspiration)
            .map { activity.findViewById<Button>(it) }
        // Two cells a row: only the seven ingredients need more than three rows
        waitFor { more.count { it.visibility == View.GONE } == 3 }
        // more[2] is the ingredients button, the only one left visible.
        assertEquals(View.VISIBLE, more[2].visibility)
        val ingredients = activity.findViewById<RecyclerView>(R.id.recyclerView_filter_ingredient)
        // While collapsed, the ingredients list is sized to exactly three cell heights.
        assertEquals(ingredients.getChildAt(0).height * 3, ingredients.layoutParams.height)
    }

    @Test fun gridHeartLikesAndUnlikesOrOpensTheWallSignedOut() {
        val controller = main(TabBarItem.RECIPES)
        val grid = view<GridView>(TabBarItem.RECIPES, R.id.gridView_recipe)
        waitFor { grid.adapter.count == 10 }
        val recipe = (grid.adapter.getItem(0) as RecipeViewModel).recipe
        // Recipe likes is a string, so it is turned into an Int to predict the count after a like
        // and an unlike.
        val likes = recipe.likes.toInt()
        // A new cell is built for each check, so isSelected reflects the adapter's current data
        // rather than an old view.
        fun heart() = grid.adapter.getView(0, null, grid).findViewById<ImageButton>(R.id.imageButton_cell_recipe_liked)
        // Signed out: the wall opens, a login there retries the like and the heart shows it
        heart().performClick()
        val wall = shadowOf(controller.get()).nextStartedActivityForResult
        // The wall's class name and request code 102 are compared together as one pair.
        assertEquals(SignUpWallActivity::class.java.name to 102, wall.intent.component!!.className to wall.requestCode)
        signIn()
        shadowOf(controller.get()).receiveResult(wall.intent, Activity.RESULT_OK, Intent().putExtra(SerializableKey.RECIPE.name, recipe))
        waitFor { get(UserService::class.java).current!!.likedRecipes == listOf(recipe.id) }
        // The recipe's count, reloaded through loadRecipe, has to rise by one.
        waitFor { loadRecipe(recipe.id).likes == "${likes + 1}" }
        assertTrue(heart().isSelected)
        // Signed in: a tap unlikes, the next likes again
        heart().run { performClick(); assertFalse(isSelected) }
        waitFor { get(UserService::class.java).current!!.likedRecipes == listOf<Int>() }
        waitFor { loadRecipe(recipe.id).likes == "$likes" }
        heart().run { performClick(); assertTrue(isSelected) }
        waitFor { get(UserService::class.java).current!!.likedRecipes == listOf(recipe.id) }
        controller.pause().stop().destroy()
    }

    @Test fun filterLabelCloseRemovesThatFilter() {
        val controller = main(TabBarItem.RECIPES)
        val count = view<TextView>(TabBarItem.RECIPES, R.id.textView_recipes_recipe_count)
        val labels = view<RecyclerView>(TabBarItem.RECIPES, R.id.recyclerView_filters)
        waitFor { count.text.toString() == "13 Recipes" }
        val recipes = get(RecipeController::class.java)
        // Ingredient 34 (Chocolate) and inspiration 74 (Weekend Baking) together match 2 recipes,
        // and apply refetches with both.
        recipes.filterOptions.add(Filter(34, "Chocolate").viewModel(FilterType.INGREDIENTS))
        recipes.filterOptions.add(Filter(74, "Weekend Baking").viewModel(FilterType.INSPIRATIONS))
        recipes.apply(recipes.filterOptions)
        waitFor { count.text.toString() == "2 Recipes" && labels.adapter!!.itemCount == 2 }
        // Measuring and laying out the labels list by hand creates its view holders, which
        // findViewHolderForAdapterPosition needs.
        labels.measure(0, 0); labels.layout(0, 0, 1000, 200)
        // The first label is the ingredient, so closing it leaves only inspiration 74 and its 4
        // recipes.
        labels.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.button_cell_filter_close).performClick()
        waitFor { count.text.toString() == "4 Recipes" && labels.adapter!!.itemCount == 1 }
        assertEquals(listOf(74), recipes.filterOptions.parameters["inspire_me"])
        // The removed filter leaves an empty list under key_ingredient rather than removing the
        // key.
        assertEquals(listOf<Int>(), recipes.filterOptions.parameters["key_ingredient"])
        val grid = view<GridView>(TabBarItem.RECIPES, R.id.gridView_recipe)
        // The ids are sorted before the comparison, so the grid's order does not matter.
        assertEquals(listOf(1, 8, 11, 13), (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as RecipeViewModel).recipe.id }.sorted())
        controller.pause().stop().destroy()
    }
}
