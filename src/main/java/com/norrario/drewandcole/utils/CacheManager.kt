/*
 * Wraps the Reservoir disk cache's async put and get in Kotlin lambdas, turning any failure into a
 * message string for onError. parse rebuilds each list element as a model instance by going
 * through Gson JSON.
 */
package com.norrario.drewandcole.utils

import com.anupcowkur.reservoir.Reservoir
import com.anupcowkur.reservoir.ReservoirGetCallback
import com.anupcowkur.reservoir.ReservoirPutCallback
import com.google.gson.GsonBuilder

class CacheManager {
    fun <T> insert(
        key: String, data: T, completion: () -> Unit = {}, onError: (String) -> Unit = {}
    ) {
        Reservoir.putAsync(key, data, object : ReservoirPutCallback {
            override fun onSuccess() {
                completion()
            }

            override fun onFailure(e: Exception) {
                // A null exception message falls back to a fixed text, so onError always gets a
                // non-null string.
                onError(e.message ?: "Error inserting cache")
            }
        })
    }

    fun <T> get(
        key: String, model: Class<T>, completion: (data: T) -> Unit, onError: (String) -> Unit = {}
    ) {
        Reservoir.getAsync(key, model, object : ReservoirGetCallback<T> {
            override fun onSuccess(myObject: T) {
                completion(myObject)
            }

            override fun onFailure(e: Exception) {
                onError(e.message ?: "Error retrieving cache")
            }
        })
    }

    /**
     * Each element is serialized to JSON and parsed back as model, so elements held as other
     * types, such as maps, come back as model objects; an empty list gives an empty result.
     */
    fun <T> parse(data: ArrayList<T>, model: Class<T>): ArrayList<T> {
        val gson = GsonBuilder().create()
        val json = gson.toJsonTree(data)
        val array = json.asJsonArray

        val result: ArrayList<T> = ArrayList()

        for (i in 0 until array.size()) {
            result.add(GsonBuilder().create().fromJson(array[i].toString(), model))
        }

        return result
    }
}
