/*
 * Groups recipes under an id and name, as HomeRecipes' seasonal and inspiration lists.
 */
package com.norrario.drewandcole.models

import com.norrario.drewandcole.models.recipe.Recipe

data class FilteredRecipes(val id: Int, val name: String, val recipes: List<Recipe>)
