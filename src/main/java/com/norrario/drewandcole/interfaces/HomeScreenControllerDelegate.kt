/*
 * Callback that hands the home screen its HomeRecipes collection.
 */
package com.norrario.drewandcole.interfaces

import com.norrario.drewandcole.models.HomeRecipes

interface HomeScreenControllerDelegate {
    fun homeScreenController(recipesCollection: HomeRecipes)
}
