/*
 * Shared test helpers. koin resolves an instance by reified type from the standalone Koin context,
 * and loadRecipe waits until RecipeController's callback has delivered the recipe.
 */
package com.norrario.drewandcole.recipes

import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.waitFor
import org.koin.standalone.StandAloneContext

inline fun <reified T : Any> koin(): T = StandAloneContext.get(T::class.java)

/** The recipe as the server gives it. */
fun loadRecipe(id: Int): Recipe {
    var recipe: Recipe? = null
    koin<RecipeController>().getByID("$id") { recipe = it }
    waitFor { recipe != null }
    return recipe!!
}
