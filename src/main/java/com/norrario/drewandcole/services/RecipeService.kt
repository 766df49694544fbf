/*
 * Keeps the last recipe with its step in shared preferences. It also reads the signed-in user from
 * the same USER key that UserService uses.
 */
package com.norrario.drewandcole.services

import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.extensions.getData
import com.norrario.drewandcole.extensions.saveData
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.models.recipe.LastRecipe
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.utils.SharedPref

class RecipeService(val sharedPref: SharedPref) {

    // Get Current user
    val current: User? get() {
        return sharedPref.getData(SharedPrefKey.USER, User::class.java)
    }

    /**
     * Null when nothing is stored, including after clearLast.
     */
    val lastRecipe: LastRecipe? get() {
        return sharedPref.getData(SharedPrefKey.LASTRECIPE, LastRecipe::class.java)
    }

    /**
     * Replaces any earlier stored recipe. The step is stored as given, with no range check.
     */
    fun setLast(recipe: Recipe, step: Int) {
        sharedPref.saveData(SharedPrefKey.LASTRECIPE, LastRecipe(recipe, step))
    }

    /**
     * Afterwards lastRecipe has no stored recipe to return.
     */
    fun clearLast() {
        sharedPref.remove(SharedPrefKey.LASTRECIPE)
    }

}
