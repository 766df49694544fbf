/*
 * Pairs a recipe with an integer step position within it.
 */
package com.norrario.drewandcole.models.recipe

data class LastRecipe(val recipe: Recipe,
                 val step: Int)
