/*
 * Selects between all recipes and only liked ones.
 */
package com.norrario.drewandcole.enums

enum class RecipeQuery {

    ALL,
    LIKED
}
