/*
 * Tells whether a user has liked a recipe by its id; a null user or a null liked list gives false.
 */
package com.norrario.drewandcole.extensions

import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.models.recipe.Recipe

fun Recipe.isLikedBy(user: User?): Boolean {
    if (user != null) {
        val likedRecipes = user.likedRecipes
        if (likedRecipes != null) {
            return likedRecipes.contains(this.id)
        }
    }
    return false
}
