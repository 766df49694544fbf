package com.norrario.drewandcole.utils

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.norrario.drewandcole.network.JSONListResource
import com.norrario.drewandcole.network.JSONResource
import com.norrario.drewandcole.network.interfaces.ResourceModeling
import org.json.JSONArray

class Unboxer {
    companion object {
        /**
         * Gives a List for JSONListResource, one model for JSONResource, null otherwise.
         * result.get() throws the FuelError when the request failed.
         */
        fun <T> unbox(result: Result<FuelJson, FuelError>, resource: ResourceModeling<T>): T? {
            if (resource is JSONListResource<*>) {
                val listResource = resource as JSONListResource<T>
                // keyPath is dot-separated; "data.items" reads object "data", then its array
                // "items". A missing key gives null.
                val keys = listResource.keyPath.split(".")

                val array: JSONArray =
                    if (keys.getOrNull(1) != null) {
                        // Walk the nested objects; the last key names the array
                        var item = result.get().obj()
                        var found = JSONArray()
                        for (key in keys) {
                            if (key == keys.last()) {
                                found = item.optJSONArray(key) ?: return null
                            } else {
                                item = item.optJSONObject(key) ?: return null
                            }
                        }
                        found
                    } else {
                        // A single key names an array at the top level of the body.
                        result.get().obj().optJSONArray(listResource.keyPath) ?: return null
                    }

                val outputList = mutableListOf<T>()
                // Each element is re-serialized and parsed by Gson into resource.model.
                for (i in 0 until array.length()) {
                    outputList.add(
                        GsonBuilder().create()
                            .fromJson(array.get(i).toString(), resource.model)
                    )
                }
                // Unchecked cast: T must be the list type for the caller.
                return outputList as T?
            } else if (resource is JSONResource<*>) {
                var json = result.get().content
                // Null or empty keyPath parses the whole body; otherwise keyPath is one top-level
                // key, with no dot walking, and a missing key gives null.
                if (resource.keyPath.isNullOrEmpty().not()) {
                    json = result.get().obj().optJSONObject(resource.keyPath)?.toString() ?: return null
                }
                // Malformed JSON and a null Gson result both give null.
                try {
                    return GsonBuilder().create().fromJson(json, resource.model)
                } catch (jse: JsonSyntaxException) {
                    return null
                }
            } else {
                return null
            }
        }

        fun <T> unbox(
            response: Response,
            model: Class<T>
        ): T? {
            // An empty or malformed body gives null.
            if (response.body().isEmpty().not()) {
                val json = response.body().asString("application/json")
                return try { GsonBuilder().create().fromJson(json, model) } catch (jse: JsonSyntaxException) { null }
            } else {
                return null
            }
        }
    }
}
