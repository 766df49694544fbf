package com.norrario.drewandcole.enums

import java.io.Serializable

/**
 * Enum constants serialize by name, so renaming one breaks stored values.
 */
enum class FilterType: Serializable {

    PRODUCTS,
    DISHES,
    INGREDIENTS,
    INSPIRATIONS
}
