/*
 * Maps each analytics event to the name sent to Firebase. LIST_VIEW_ALL builds its name from the
 * list text set on the constant.
 */
package com.norrario.drewandcole.analytics

//region Event
enum class Event(var list: String? = null) {
    VIEW,
    VIEW_PRODUCT,
    VIEW_ALL,
    LIST_VIEW_ALL,
    VIDEO,
    RECIPE,
    SHARE,
    LIKE,
    START,
    NAVIGATION,
    FINISH,
    PICTURE_TAKEN,
    BACK_TO_RECIPE,
    RELATED_RECIPE,
    PICTURE_SHARED,
    SEARCH,
    SOCIAL_PLATFORM,
    PRIVACY_POLICY,
    SHARE_DATA_ANALYTICS,
    DIETARY,
    PRODUCT;

    val rawValue: String
        get() {
            return when (this) {
                VIEW -> "RECIPE_CTA"
                VIEW_PRODUCT -> "FEATURED_PRODUCT_CTA"
                VIEW_ALL -> "VIEW_ALL_CTA"
                // After uppercasing, spaces become underscores and & becomes AND, so "Fish &
                // Chips" gives FISH_AND_CHIPS_VIEW_ALL_CTA. A null list prints as
                // null_VIEW_ALL_CTA.
                LIST_VIEW_ALL -> "${list?.toUpperCase()?.replace(" ", "_")?.replace("&", "AND")}_VIEW_ALL_CTA"
                VIDEO -> "PLAY_VIDEO"
                RECIPE -> "VIEW_RECIPE"
                SHARE -> "RECIPE_SHARED"
                LIKE -> "RECIPE_LIKED"
                START -> "RECIPE_LETS_START_CTA"
                NAVIGATION -> "RECIPE_NAVIGATION"
                FINISH -> "FINISHED_RECIPE"
                PICTURE_TAKEN -> "PICTURE_TAKEN"
                BACK_TO_RECIPE -> "BACK_TO_RECIPE_CTA"
                RELATED_RECIPE -> "YOU_MAY_ALSO_LIKE_CTA"
                PICTURE_SHARED -> "PICTURE_SHARED"
                SEARCH -> "SEARCH"
                SOCIAL_PLATFORM -> "SOCIAL_PLATFORMS_CTA"
                PRIVACY_POLICY -> "PRIVACY_POLICY_CTA"
                SHARE_DATA_ANALYTICS -> "SHARE_DATA_ANALYTICS_CTA"
                DIETARY -> "DIETARY_REQ_SEL"
                PRODUCT -> "PRODUCT_SETT_SEL"
            }
        }
}
//endregion
