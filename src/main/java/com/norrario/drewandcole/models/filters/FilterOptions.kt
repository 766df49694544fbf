/*
 * Holds a mutable, serializable search state: an optional keyword, selected filters grouped by
 * FilterType, and a sort option. Callers add or remove FilterViewModels, and each one goes to the
 * list for its category. Reading parameters builds a request map from this state, and reading
 * viewModels rebuilds a flat selection list.
 */
package com.norrario.drewandcole.models.filters

import com.norrario.drewandcole.enums.FilterType
import com.norrario.drewandcole.enums.SortOption
import com.norrario.drewandcole.extensions.viewModels
import com.norrario.drewandcole.viewmodels.FilterViewModel

import java.io.Serializable

class FilterOptions(
    var keyword: String? = null,
    var categories: MutableMap<FilterType, ArrayList<Filter>> = mutableMapOf<FilterType, ArrayList<Filter>>(
        FilterType.PRODUCTS to arrayListOf<Filter>(),
        FilterType.DISHES to arrayListOf<Filter>(),
        FilterType.INGREDIENTS to arrayListOf<Filter>(),
        FilterType.INSPIRATIONS to arrayListOf<Filter>()
    ),
    var sortOption: SortOption = SortOption.LIKES
) : Serializable {
    // Request parameters built from the keyword, selected filter ids and sort option
    val parameters: Map<String, Any?>
        get() = mapOf(
            "search" to this.keyword,

            "suitable_products" to this.categories[FilterType.PRODUCTS]?.map { it.id },
            "dishes_and_diet" to this.categories[FilterType.DISHES]?.map { it.id },
            "key_ingredient" to this.categories[FilterType.INGREDIENTS]?.map { it.id },
            "inspire_me" to this.categories[FilterType.INSPIRATIONS]?.map { it.id },

            "order_by" to this.sortOption.parameter,
            "order" to this.sortOption.sortOrder?.parameter
        )

    /**
     * Returns false when the map has no list for the category. Matching uses Filter data-class
     * equality, so two filters match only if both id and name are equal.
     */
    operator fun contains(item: FilterViewModel) = this.categories[item.category]?.contains(item.filter)
        ?: false

    /**
     * Does not add duplicates. If the category has no key in categories, nothing is added.
     */
    fun add(item: FilterViewModel) {
        if (!this.contains(item))
            this.categories[item.category]?.add(item.filter)

    }

    /**
     * If the category has no key in categories, the map is left unchanged.
     */
    fun remove(item: FilterViewModel) {
        if (this.contains(item))
            this.categories[item.category]?.remove(item.filter)
    }

    /**
     * The result follows the map's insertion order. With the default map, that order is products,
     * dishes, ingredients, inspirations.
     */
    val viewModels get() = this.categories.flatMap{m -> m.value.viewModels(m.key) }
}
