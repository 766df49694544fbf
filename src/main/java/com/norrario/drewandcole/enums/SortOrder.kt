/*
 * Sort directions, each carrying its ASC or DESC text for requests.
 */
package com.norrario.drewandcole.enums

enum class SortOrder(val parameter: String) {
    ASCENDING("ASC"),
    DESCENDING("DESC"),
}
