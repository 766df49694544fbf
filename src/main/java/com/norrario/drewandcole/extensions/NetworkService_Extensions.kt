/*
 * Reads a cached response for a resource and reports it through completion or onError, choosing
 * list or single-model decoding by the resource's runtime type.
 */
package com.norrario.drewandcole.extensions

import com.norrario.drewandcole.network.JSONListResource
import com.norrario.drewandcole.network.JSONResource
import com.norrario.drewandcole.network.NetworkService
import com.norrario.drewandcole.network.interfaces.ResourceModeling
import com.norrario.drewandcole.utils.CacheManager

fun <T> NetworkService.getCache(resource: ResourceModeling<T>, completion: (T) -> Unit, onError: () -> Unit) {
    // List resources are read as a raw ArrayList and then parsed into resource.model before
    // completion receives them.
    if (resource is JSONListResource) {
        CacheManager().get(
                resource.request.cacheKey,
                ArrayList::class.java,
                { response: ArrayList<*> ->
                    completion(CacheManager().parse(response as ArrayList<T>, resource.model) as T)
                }) {
            onError()
        }
    } else if (resource is JSONResource) {
        CacheManager().get(
                resource.request.cacheKey,
                resource.model,
                { response ->
                    completion(response)
                }) {
            onError()
        }
    }
}
