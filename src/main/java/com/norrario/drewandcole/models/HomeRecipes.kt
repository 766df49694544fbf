/*
 * Maps a JSON body, using Gson's serialized names, to two plain recipe lists and two named
 * FilteredRecipes groups.
 */
package com.norrario.drewandcole.models

import com.google.gson.annotations.SerializedName
import com.norrario.drewandcole.models.recipe.Recipe

data class HomeRecipes(
	@SerializedName("most_liked") val mostLiked: List<Recipe>,
	@SerializedName("featured_recipes") val featuredRecipes: List<Recipe>,
	@SerializedName("seasonal_list") val seasonalList: FilteredRecipes,
	@SerializedName("inspiration_list") val inspirationList: FilteredRecipes
)
