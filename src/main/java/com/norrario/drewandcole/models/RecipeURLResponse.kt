package com.norrario.drewandcole.models

import com.norrario.drewandcole.models.recipe.Recipe

/**
 * Encapsulates the single recipe details
 */
data class RecipeURLResponse(val recipe: Recipe)
