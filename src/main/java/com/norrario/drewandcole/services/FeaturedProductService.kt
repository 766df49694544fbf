/*
 * Picks a random featured product, from the cached list, that the signed-in user or else the local
 * anonymous user does not own.
 */
package com.norrario.drewandcole.services

import com.norrario.drewandcole.FeaturedProducts
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.extensions.getData
import com.norrario.drewandcole.models.recipe.Product
import com.norrario.drewandcole.utils.SharedPref

class FeaturedProductService(private val sharedPref: SharedPref, val userService: UserService) {

    val featuredProduct: Product? get() {
        // Returns null when no featured products are cached.
        val list = sharedPref.getData(SharedPrefKey.FEATUREDPRODUCTS, FeaturedProducts::class.java)?.products ?: return null

        // Get product owned by user
        val user = (userService.current ?: userService.localUser)
        val userProducts = user.products.map { it.id }
        val filtered = list.filter {
            !userProducts.contains(it.id)
        }

        // If featured ids are [1, 2, 3] and the user owns 2, the result is 1 or 3. If the user
        // owns all of them, the result is null.
        return filtered.randomOrNull()
    }

}
