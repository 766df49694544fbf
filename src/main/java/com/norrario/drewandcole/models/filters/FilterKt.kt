@file:JvmName("FilterKt")

package com.norrario.drewandcole.models.filters

import com.norrario.drewandcole.enums.FilterType
import com.norrario.drewandcole.viewmodels.FilterViewModel

/**
 * Pairs this filter with a category so FilterOptions can file it under that key's list.
 */
fun Filter.viewModel(category:FilterType) = FilterViewModel(category, this)
