/*
 * Defines a serializable filter, identified by id and name, and an extension that wraps it with a
 * category as a FilterViewModel.
 */
package com.norrario.drewandcole.models.filters

import com.norrario.drewandcole.enums.FilterType
import com.norrario.drewandcole.interfaces.FilterItem
import com.norrario.drewandcole.viewmodels.FilterViewModel

import java.io.Serializable

data class Filter(override val id:Int, override val name:String):FilterItem, Serializable

fun Filter.viewModel(category:FilterType) = FilterViewModel(category, this)
