/*
 * Shows a grid of recipes during onboarding, fed by an injected RecipeController that this
 * activity registers with as a delegate. onCreate builds the grid adapter, asks the controller for
 * pages of 100 recipes, and asks for the next page when the user scrolls to the bottom. Each page
 * arrives through recipeController(recipes, page): page 1 replaces the grid contents, and later
 * pages go to configure. Tapping a recipe opens MainActivity with the recipe's detail on top of
 * it.
 */
package com.norrario.drewandcole.activities.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.GridView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.norrario.drewandcole.R
import com.norrario.drewandcole.activities.MainActivity
import com.norrario.drewandcole.activities.recipes.RecipeDetailActivity
import com.norrario.drewandcole.adapters.GridViewAdapter
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.extensions.stop
import com.norrario.drewandcole.interfaces.DataSourceDelegate
import com.norrario.drewandcole.interfaces.RecipeControllerDelegate
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.viewmodels.RecipeViewModel
import com.norrario.drewandcole.views.RecipeCell

import org.jetbrains.anko.internals.AnkoInternals
import org.koin.android.ext.android.inject

class OnboardingRecipesActivity : AppCompatActivity(), RecipeControllerDelegate {
    private lateinit var adapter: GridViewAdapter<RecipeViewModel, RecipeCell>
    /**
     * Set only by onScrollStateChanged and true only while the grid is not idle, so reaching the
     * bottom without a user scroll never loads a page.
     */
    var shouldLoadMoreItems: Boolean = false
    private val recipeController by inject<RecipeController>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_recipes)

        setupAdapter()

        // Registering before get() lets the first page's callback reach this activity. onDestroy
        // removes it again.
        recipeController.delegate.add(this)
        // The page size is set before get() so that the first request asks for 100 recipes.
        recipeController.perPage = 100
        recipeController.get()

        findViewById<GridView>(R.id.gridView_recipe).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // For example, with firstVisibleItem 88, visibleItemCount 12 and totalItemCount
                // 100, the sum is 100 and the last row is on screen, so the next page is
                // requested. An empty grid is excluded by totalItemCount > 0.
                if (shouldLoadMoreItems && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Check if we are currently fetching
                    if (!recipeController.isFetching) {
                        recipeController.get()
                    }
                }
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // More pages load only while the user is scrolling, not when onScroll fires during
                // layout.
                shouldLoadMoreItems = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            }
        })
    }

    // Builds an intent whose extras are keyed by the SerializableKey names
    private inline fun <reified T : Activity> intentFor(vararg params: Pair<SerializableKey, Any?>): Intent =
        AnkoInternals.createIntent(this, T::class.java, params.map { it.first.name to it.second }.toTypedArray())

    private fun setupAdapter() {
        adapter = GridViewAdapter(object : DataSourceDelegate<RecipeViewModel, RecipeCell> {
            override fun onCreateItem(view: ViewGroup): RecipeCell {
                val cellView = LayoutInflater.from(this@OnboardingRecipesActivity).inflate(R.layout.cell_onboarding_recipe, view, false)
                return RecipeCell(cellView)
            }

            override fun didSelectItem(item: RecipeViewModel, cell: RecipeCell) {
                // Both activities are started as one stack: RecipeDetailActivity is on top, and
                // Back from it lands on MainActivity.
                startActivities(
                    arrayOf(
                        intentFor<MainActivity>(),
                        intentFor<RecipeDetailActivity>(SerializableKey.RECIPE to item.recipe)
                    )
                )
            }
        })

        findViewById<GridView>(R.id.gridView_recipe).adapter = adapter
    }

    /**
     * This takes a View, so it is not the lifecycle onStart. The clear-task and new-task flags
     * make MainActivity the root of a fresh task, so Back does not return to onboarding.
     */
    fun onStart(view: View) {
        val intent = intentFor<MainActivity>()

        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onRestart() {
        super.onRestart()
        // Restores the page size that onStop cleared.
        recipeController.perPage = 100
    }

    override fun onStop() {
        super.onStop()
        // Undoes the page size of 100 set in onCreate and again in onRestart.
        recipeController.perPage = null
    }

    override fun onDestroy() {
        super.onDestroy()
        recipeController.delegate.remove(this)
    }

    override fun recipeController(recipes: List<Recipe>, page: Int) {
        // The spinner is stopped on every page that arrives. The safe call skips it if the view is
        // not found.
        findViewById<ProgressBar>(R.id.progress_bar_spinner)?.stop()

        val recipeViewModels = recipes.map { RecipeViewModel(it) }

        // Page 1 replaces the grid contents instead of adding to them.
        if (page == 1) {
            adapter.reconfigure(recipeViewModels)
        } else {
            adapter.configure(recipeViewModels)
        }
    }

    /**
     * Recipe counts and failed likes are not used on this screen.
     */
    override fun recipeController(numberOfRecipes: Int) {}

    override fun recipeController(didFailToLike: Recipe) {}
}
