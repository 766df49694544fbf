package com.norrario.drewandcole.models.filters

import com.norrario.drewandcole.interfaces.FilterItem

import java.io.Serializable

/**
 * Equality compares both id and name, so a filter is matched in a list only when both agree.
 */
data class Filter(override val id:Int, override val name:String):FilterItem, Serializable
