/*
 * Three parts of the day, each resolving to a loading-screen drawable with a separate tablet
 * variant; Calendar.timeOfDay chooses the constant.
 */
package com.norrario.drewandcole.enums

import com.norrario.drewandcole.R

enum class TimeOfDay {
    MORNING,
    AFTERNOON,
    EVENING;

    val image: Int
        get() {
            return when(this) {
                MORNING -> R.drawable.loading_screen_morning
                AFTERNOON -> R.drawable.loading_screen_afternoon
                EVENING -> R.drawable.loading_screen_evening
            }
        }

    /**
     * Tablet counterpart of image for the same constant.
     */
    val tabletImage: Int
        get() {
            return when (this) {
                MORNING -> R.drawable.loading_screen_morning_tablet
                AFTERNOON -> R.drawable.loading_screen_afternoon_tablet
                EVENING -> R.drawable.loading_screen_evening_tablet
            }
        }
}
