/*
 * Supplies the screen names passed to setScreenName. The three recipe views prefix the shared
 * title var, so RECIPE with title "Soup" gives "Recipe: Soup", and a null title gives "Recipe:
 * null".
 */
package com.norrario.drewandcole.analytics

//region ScreenView
enum class ScreenView(var title: String? = null) {
    HOMEPAGE,
    ALL_RECIPES,
    LIKE_RECIPES,
    SETTINGS,
    RECIPE,
    RECIPE_METHOD,
    RECIPE_COMPLETE,
    PICTURE_SHARE;

    val rawValue: String
        get() {
            return when (this) {
                HOMEPAGE -> "homepage"
                ALL_RECIPES -> "All recipes"
                LIKE_RECIPES -> "Like recipes"
                SETTINGS -> "Settings"
                RECIPE -> "Recipe: ${this.title}"
                RECIPE_METHOD -> "recipe_method: ${this.title}"
                RECIPE_COMPLETE -> "recipe_complete: ${this.title}"
                PICTURE_SHARE -> "Picture_share"
            }
        }
}
//endregion
