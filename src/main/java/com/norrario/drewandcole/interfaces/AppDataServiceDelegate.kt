/*
 * Callback that receives a FilterCategory from the app data service.
 */
package com.norrario.drewandcole.interfaces

import com.norrario.drewandcole.models.filters.FilterCategory

interface AppDataServiceDelegate {
    fun appDataService(filters: FilterCategory)
}
