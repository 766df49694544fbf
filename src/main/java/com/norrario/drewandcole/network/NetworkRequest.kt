/*
 * Describes one HTTP call: its URL, Fuel method and cache rule, plus an optional body, parameters
 * and headers that are set after construction.
 */
package com.norrario.drewandcole.network

import com.github.kittinunf.fuel.core.Method
import com.norrario.drewandcole.enums.CacheRule
import com.norrario.drewandcole.extensions.hash

data class NetworkRequest(val url: String,
                          val method: Method,
                          val cacheRule: CacheRule = CacheRule.DEFAULT)
{
    var body: Map<String, Any?>? = null
    var parameters: List<Pair<String, Any?>>? = null
    var headers: Map<String,String>? = null

    val cacheKey: String
        get() {
            // GET requests key on their parameters and other methods key on their body, so with
            // either unset the key is the URL plus the hash of "null".
            val id = if(method == Method.GET) parameters.toString() else body.toString()
            return "$url-${id.hash}"
        }
}
