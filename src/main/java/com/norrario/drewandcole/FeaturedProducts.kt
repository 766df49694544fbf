/*
 * Holds a list of recipe products as one immutable value.
 */
package com.norrario.drewandcole

import com.norrario.drewandcole.models.recipe.Product

data class FeaturedProducts(val products: List<Product>)
