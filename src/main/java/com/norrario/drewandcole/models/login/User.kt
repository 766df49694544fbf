/*
 * Holds a user's profile and dietary and product filter choices, and flattens them into a
 * string-keyed parameter map with optional fields left out.
 */
package com.norrario.drewandcole.models.login

import com.norrario.drewandcole.extensions.toJSONArray
import com.norrario.drewandcole.models.filters.Filter

data class User(
        val id: String,
        var email: String,
        var password: String?,
        var name: String?,
        var marketing: Boolean,
        var shareAnalyticsData: Boolean,
        var dietary: List<Filter>,
        var products: List<Filter>,
        var likedRecipes: List<Int>?) {

    /**
     * Minimal account: no name, analytics sharing off, and empty dietary, product and liked-recipe
     * lists.
     */
    constructor(id: String,
                email: String,
                password: String? = null,
                marketing: Boolean) :
            this(
                    id,
                    email,
                    password,
                    null,
                    marketing,
                    false,
                    emptyList(),
                    emptyList(),
                    emptyList())

    fun parameters(): Map<String, Any> {
        // Email goes under both username and email keys; filter lists are converted with
        // toJSONArray, and likedRecipes and id are never included.
        val map: MutableMap<String, Any> = mutableMapOf(
                "username" to email,
                "email" to email,
                "marketing" to marketing,
                "shareAnalyticsData" to shareAnalyticsData,
                "dietary" to dietary.toJSONArray(),
                "products" to products.toJSONArray())

        // Name and password are added only when non-null, so missing values are omitted rather
        // than mapped.
        name?.let { map["name"] = it }
        password?.let { map["password"] = it }
        return map.toMap()
    }
}
