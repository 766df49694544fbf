/*
 * Holds one page of recipes with its paging counters, typed as ResourceUnboxable of Recipe;
 * nextPage is nullable.
 */
package com.norrario.drewandcole.models.recipe

import com.norrario.drewandcole.network.interfaces.ResourceUnboxable

data class Recipes(
    val recipes: List<Recipe>,
    val count: Int,
    var currentPage: Int,
    val maxPage: Int,
    val nextPage: Int?,
    var isLastPage: Boolean
) : ResourceUnboxable<Recipe>
