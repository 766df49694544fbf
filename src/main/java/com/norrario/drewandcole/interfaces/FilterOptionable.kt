/*
 * Copies the user's saved products and dietary choices into the filter options of any class that
 * has both.
 */
package com.norrario.drewandcole.interfaces

import com.norrario.drewandcole.enums.FilterType
import com.norrario.drewandcole.models.filters.FilterOptions
import com.norrario.drewandcole.services.UserService

interface FilterOptionable {
    val filterOptions: FilterOptions
    val userService: UserService
}

fun FilterOptionable.applyUserFilters() {
    // Falls back to the local user only when there is no current user.
    val products = userService.current?.products ?: userService.localUser.products
    val dietary = userService.current?.dietary ?: userService.localUser.dietary

    // Entries with id 0 are dropped, and each category gets a new ArrayList, so later edits to it
    // leave the user's lists unchanged.
    filterOptions.categories[FilterType.PRODUCTS] = ArrayList(products.filter { it.id != 0 })
    filterOptions.categories[FilterType.DISHES] = ArrayList(dietary.filter { it.id != 0 })
}
