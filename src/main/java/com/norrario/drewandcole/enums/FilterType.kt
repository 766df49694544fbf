package com.norrario.drewandcole.enums

import java.io.Serializable

/**
 * Enum constants serialize by name, so renaming one breaks stored values.
 */
enum class FilterType: Serializable {

    PRODUCTS,
    DISHES,
    INGREDIENTS,
    INSPIRATIONS;

    /**
     * The request parameter that carries this type's filter ids.
     */
    val query: String get() = when (this) {
        PRODUCTS -> "suitable_products"
        DISHES -> "dishes_and_diet"
        INGREDIENTS -> "key_ingredient"
        INSPIRATIONS -> "inspire_me"
    }
}
