/*
 * Opens a recipe from a deep link. It reads the id query parameter, loads that recipe through
 * RecipeController, and passes it to RecipeDetailActivity, closing itself in either case.
 */
package com.norrario.drewandcole.activities.recipes

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.norrario.drewandcole.R
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.enums.SerializableKey

import org.jetbrains.anko.intentFor
import org.koin.android.ext.android.inject

class RecipeDeeplinkActivity : AppCompatActivity() {

    private val recipeController : RecipeController by inject()

    private fun getRecipeID() = intent?.data?.getQueryParameter("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipe_deeplink)

        getRecipeID()?.let {
            // finish() runs before startActivity so that this screen is not left in the back stack
            // behind the detail screen.
            recipeController.getByID(it) { recipe ->
                finish()
                startActivity(intentFor<RecipeDetailActivity>(SerializableKey.RECIPE.name to recipe))
            }
        } ?: run {
            // With no data URI or no id parameter, the activity closes at once.
            finish()
        }
    }
}
