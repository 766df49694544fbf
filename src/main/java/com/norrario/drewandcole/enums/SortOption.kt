/*
 * Enumerates sort choices, each pairing a field name with an optional SortOrder and a display
 * label taken from label.
 */
package com.norrario.drewandcole.enums

import java.io.Serializable

/**
 * sortOrder is mutable on a shared constant, so any change is seen app-wide; LIKES starts with
 * none.
 */
enum class SortOption(val parameter: String, var sortOrder: SortOrder? = null): Serializable {
    LIKES("likes"),
    TIME_LATEST("time", SortOrder.DESCENDING),
    TIME_OLDEST("time", SortOrder.ASCENDING),
    TITLE_AZ("title", SortOrder.ASCENDING),
    TITLE_ZA("title", SortOrder.DESCENDING),
    PREPTIME("prep_time", SortOrder.ASCENDING);

    val label: String get() {
        return when (this) {
            LIKES -> "Most Liked"
            TIME_LATEST -> "Latest"
            TIME_OLDEST -> "Oldest"
            TITLE_AZ -> "A - Z"
            TITLE_ZA -> "Z - A"
            PREPTIME -> "Preparation Time"
        }
    }
}
