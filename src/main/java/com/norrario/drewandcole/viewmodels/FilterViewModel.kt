/*
 * Wraps a filter and its category as an adapter item, copying the filter's id and name once at
 * construction.
 */
package com.norrario.drewandcole.viewmodels

import com.norrario.drewandcole.enums.FilterType
import com.norrario.drewandcole.interfaces.AdapterItem
import com.norrario.drewandcole.models.filters.Filter

class FilterViewModel(
        var category: FilterType,
        var filter: Filter) : AdapterItem {

    override val id: Int = filter.id
    var name: String = filter.name
}
