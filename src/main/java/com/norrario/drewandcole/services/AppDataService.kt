/*
 * Fetches filter categories and featured products from two server endpoints, caches each in shared
 * preferences, and serves the cached filters and the lists built from them. Both requests start
 * together in load and do not depend on each other. Only the filters result reaches the delegate.
 * Until load has stored filters, filters is null and products is empty.
 */
package com.norrario.drewandcole.services

import com.github.kittinunf.fuel.core.Method
import com.norrario.drewandcole.FeaturedProducts
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.extensions.getData
import com.norrario.drewandcole.extensions.saveData
import com.norrario.drewandcole.interfaces.AppDataServiceDelegate
import com.norrario.drewandcole.models.filters.Filter
import com.norrario.drewandcole.models.filters.FilterCategory
import com.norrario.drewandcole.network.JSONResource
import com.norrario.drewandcole.network.NetworkRequest
import com.norrario.drewandcole.network.NetworkService
import com.norrario.drewandcole.utils.SharedPref

class AppDataService(private val networkService: NetworkService, private val sharedPref: SharedPref) {
    /**
     * Optional listener, called only when filters have loaded and been cached.
     */
    var delegate: AppDataServiceDelegate? = null

    // Load Filters from server
    fun load() {
        // The URL is the shared base joined with the endpoint name.
        val resource = JSONResource(request = NetworkRequest("https://app.example/wp-json/app/v2/" + "filters", method = Method.GET), model = FilterCategory::class.java)
        networkService.load( resource , { it: FilterCategory ->
            sharedPref.saveData(SharedPrefKey.FILTERS, it)
            delegate?.appDataService(it)
        }, {
            // A failure is only printed, so the previous cached filters stay and the delegate is
            // not called.
            println(it)
        })

        // Download Featured Products
        val featured = JSONResource(request = NetworkRequest("https://app.example/wp-json/app/v2/" + "featured_products", method = Method.GET), model = FeaturedProducts::class.java)
        // Featured products are only cached and the delegate is not told; FeaturedProductService
        // reads this cache later.
        networkService.load( featured , { it: FeaturedProducts ->
            sharedPref.saveData(SharedPrefKey.FEATUREDPRODUCTS, it)
        }, {
            println(it)
        })

    }

    /**
     * Read from the cache on every access; null when nothing is stored under FILTERS.
     */
    val filters: FilterCategory? get() {
        return sharedPref.getData(SharedPrefKey.FILTERS, FilterCategory::class.java)
    }

    // Product filters, led by a "no products owned" entry
    val products: List<Filter> get() {
        // Returns an empty list, without the placeholder, when there are no cached filters or they
        // hold no products.
        val filters = this.filters ?: return listOf()
        val products = filters.products ?: return listOf()

        // The id 0 entry always comes first. For example, cached products [A, B] give [id 0 entry,
        // A, B].
        val finalList: ArrayList<Filter> = arrayListOf(
            Filter(id = 0, name = "I don’t own any Fernhill Kitchen products")
        )
        finalList.addAll(products)

        return finalList
    }

    /**
     * A fixed list that does not depend on the server; a new list is built on each access.
     */
    val dishesAndDiet: List<Filter> get() {
        return listOf(
            Filter(id = 43, name = "Dairy-Free"),
            Filter(id = 44, name = "Gluten-Free"),
            Filter(id = 55, name = "Pescatarian"),
            Filter(id = 45, name = "Vegan-Free"),
            Filter(id = 46, name = "Vegetarian")
        )
    }
}
