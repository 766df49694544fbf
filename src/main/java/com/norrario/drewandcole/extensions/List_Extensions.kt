/*
 * Helpers that serialize filter items to JSON, map filters to view models, and pick a random
 * element.
 */
package com.norrario.drewandcole.extensions

import com.norrario.drewandcole.enums.FilterType
import com.norrario.drewandcole.interfaces.FilterItem
import com.norrario.drewandcole.models.filters.Filter
import com.norrario.drewandcole.models.filters.viewModel
import com.norrario.drewandcole.viewmodels.FilterViewModel
import java.util.Random
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each item becomes an object with just id and name; an empty list gives an empty array.
 */
fun List<FilterItem>.toJSONArray(): JSONArray {
    val json = JSONArray()
    for (item in this) {
        json.put(JSONObject().apply {
            put("id", item.id)
            put("name", item.name)
        })
    }
    return json
}

fun List<Filter>.viewModels(category: FilterType): List<FilterViewModel> = this.map { filter ->  filter.viewModel(category) }

/**
 * Null for an empty list, otherwise an index from 0 to size minus one.
 */
fun <E> List<E>.random(): E? {
    if (this.isNotEmpty()) {
        return this[Random().nextInt(this.size)]
    }
    return null
}
