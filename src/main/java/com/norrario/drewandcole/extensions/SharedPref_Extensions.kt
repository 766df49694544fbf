/*
 * Stores values in SharedPref as Gson JSON strings and decodes them back into a given class.
 */
package com.norrario.drewandcole.extensions

import com.google.gson.GsonBuilder
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.utils.SharedPref

fun <T> SharedPref.saveData(key: SharedPrefKey, data: T) {
    val gson = GsonBuilder().create()
    this[key] = gson.toJson(data).toString()
}

fun <T> SharedPref.getData(key: SharedPrefKey, type: Class<T>): T? {
    val gson = GsonBuilder().create()
    // A missing or non-string entry yields null.
    return gson.fromJson<T>(this[key] as? String, type)
}
