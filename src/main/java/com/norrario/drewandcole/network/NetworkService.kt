/*
 * Sends a ResourceModeling's request through Fuel and reports the result through callbacks. load
 * picks the Fuel call for the request's method and passes it to loadRequest, which adds the
 * headers and the JSON body and then waits for the JSON response. On success the result is unboxed
 * into the model, cached when the rule allows, and passed to completion. On failure, getCache
 * receives the resource, completion and a block that turns the response into a NetworkError for
 * onError.
 */
package com.norrario.drewandcole.network

import android.util.Log
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.norrario.drewandcole.enums.CacheRule
import com.norrario.drewandcole.extensions.getCache
import com.norrario.drewandcole.network.interfaces.ResourceModeling
import com.norrario.drewandcole.utils.CacheManager
import com.norrario.drewandcole.utils.Unboxer
import org.json.JSONObject

class NetworkService {

    /**
     * These lines change Fuel's shared FuelManager instance, so every new service resets the base
     * path and clears the base headers for all Fuel calls in the process.
     */
    init {
        FuelManager.instance.basePath = "https://api.example/"
        FuelManager.instance.baseHeaders = mutableMapOf()
    }

    private fun <T> loadRequest(request: Request,
                                resource: ResourceModeling<T>,
                                completion: (T) -> Unit,
                                onError: (NetworkError) -> Unit)
    {
        // Headers and body must be attached before responseJson sends the request.
        resource.request.headers?.let { headers ->
            request.header(headers)
        }
        resource.request.body?.let { body ->
            request.jsonBody(JSONObject(body).toString())
        }

        request.responseJson { _, response, result ->
            when(result) {
                is Result.Success -> {
                    (Unboxer.unbox(result, resource))?.let {
                        // Only reached for a non-null unboxed value; a null one is cached nowhere
                        // and reaches onError. Non-GET results are cached only under
                        // CacheRule.ALWAYS.
                        if(resource.request.method == Method.GET || resource.request.cacheRule == CacheRule.ALWAYS) {
                            // The entry is written under the request's cacheKey before completion
                            // runs.
                            CacheManager().insert(resource.request.cacheKey, it)
                        }
                        completion(it)
                    } ?: onError(NetworkError(response.statusCode, response.responseMessage))
                }
                is Result.Failure ->  this.getCache(resource, completion) {
                    // A failure body that does not unbox as a NetworkError (no answer, an error page)
                    // reaches onError as the status and Fuel's message.
                    Unboxer.unbox(response, NetworkError::class.java)?.let {
                        onError(it)
                    } ?: onError(NetworkError(response.statusCode, result.error.message ?: response.responseMessage))
                }
            }
        }
    }

    /**
     * The default failure ignores failures.
     */
    fun <T> load(resource: ResourceModeling<T>,
                 success: (T) -> Unit,
                 failure: (NetworkError) -> Unit = {})
    {
        Log.d("log", resource.request.url)
        // Any other method gives null, so no request is sent and neither callback is ever called.
        val request = when(resource.request.method) {
            Method.GET -> {
                // The parameters go to Fuel for every method, not only for GET.
                Fuel.get(resource.request.url, resource.request.parameters)
            }
            Method.POST -> {
                Fuel.post(resource.request.url, resource.request.parameters)
            }
            Method.PUT -> {
                Fuel.put(resource.request.url, resource.request.parameters)
            }
            Method.DELETE -> {
                Fuel.delete(resource.request.url, resource.request.parameters)
            }
            else -> null
        }
        request?.let {
            this.loadRequest(it, resource, success, failure)
        }
    }
}
