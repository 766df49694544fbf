/*
 * Gives each screen a display name. RECIPE embeds the title, which must be set on the constant
 * first: title "Soup" gives "Soup Recipe Screen".
 */
package com.norrario.drewandcole.analytics

//region Screen
enum class Screen(var title: String? = null) {
    HOME,
    RECIPE,
    WELLDONE,
    SEARCHRESULTS,
    ACCOUNT,
    DIETARYREQUIREMENTS,
    PRODUCTSETTINGS;

    val rawValue: String
        get() {
            return when (this) {
                HOME -> "Home"
                RECIPE -> "$title Recipe Screen"
                WELLDONE -> "Well done"
                SEARCHRESULTS -> "search results"
                ACCOUNT -> "Account"
                DIETARYREQUIREMENTS -> "Dietary Requirements"
                PRODUCTSETTINGS -> "Product settings"
            }
        }
}
//endregion
