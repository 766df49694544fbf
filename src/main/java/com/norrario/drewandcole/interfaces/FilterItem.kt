/*
 * Filter entry with an id and a name, which parameters() turns into a two-key map.
 */
package com.norrario.drewandcole.interfaces

interface FilterItem {
    val id: Int
    val name: String
}

fun FilterItem.parameters(): Map<String, Any> {
    return mapOf<String, Any>("id" to id, "name" to name)
}
