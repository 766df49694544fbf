/*
 * Recipe callbacks that differ only by parameter: a page of recipes, a recipe whose like failed,
 * and a recipe count.
 */
package com.norrario.drewandcole.interfaces

import com.norrario.drewandcole.models.recipe.Recipe

interface RecipeControllerDelegate {
    fun recipeController(recipes: List<Recipe>, page: Int)
    fun recipeController(didFailToLike: Recipe)
    fun recipeController(numberOfRecipes: Int)
}
