/*
 * Groups filter lists into four fixed categories, each held in its own field.
 */
package com.norrario.drewandcole.models.filters

data class FilterCategory(val keyIngredients: ArrayList<Filter>, val inspirations: ArrayList<Filter>, val dishesAndDiet: ArrayList<Filter>, val products: ArrayList<Filter>)
