/*
 * Buckets the hour of day: 0–11 morning, 12–16 afternoon, 17–23 evening; so 16:59 is afternoon and
 * 17:00 evening.
 */
package com.norrario.drewandcole.extensions

import com.norrario.drewandcole.enums.TimeOfDay
import java.util.Calendar

val Calendar.timeOfDay: TimeOfDay get() {
    val hour = get(Calendar.HOUR_OF_DAY)

    return when {
        hour < 12 -> TimeOfDay.MORNING
        hour < 17 -> TimeOfDay.AFTERNOON
        else -> TimeOfDay.EVENING
    }
}
