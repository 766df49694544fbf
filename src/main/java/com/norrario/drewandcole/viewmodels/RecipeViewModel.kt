/*
 * Adapts a recipe into an adapter item, copying id, title, first suitable product and thumbnail
 * from it once at construction.
 */
package com.norrario.drewandcole.viewmodels

import com.norrario.drewandcole.interfaces.AdapterItem
import com.norrario.drewandcole.models.recipe.Product
import com.norrario.drewandcole.models.recipe.Recipe

class RecipeViewModel(val recipe: Recipe): AdapterItem {

    override val id: Int = recipe.id
    var name: String = recipe.title
    /**
     * Null when the recipe lists no suitable products.
     */
    var suitableProduct: Product? = recipe.suitableProducts.firstOrNull()
    var thumbnail = recipe.thumbnail
}
