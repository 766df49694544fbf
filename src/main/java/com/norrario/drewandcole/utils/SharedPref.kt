package com.norrario.drewandcole.utils

import android.content.Context
import android.content.SharedPreferences
import com.norrario.drewandcole.enums.SharedPrefKey

class SharedPref(private val context: Context) {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("SharedPreference", Context.MODE_PRIVATE)
    /**
     * One editor is shared by every call, so any edits pending on it are written by the next
     * apply.
     */
    private val editor: SharedPreferences.Editor = sharedPreferences.edit()

    // get the data from sharedPreferences
    operator fun get(key: SharedPrefKey): Any? {
        // The four SHOWN flags read as Boolean defaulting to false; every other key reads as
        // String or null. A key stored as Int or Float makes getString throw ClassCastException.
        return when (key) {
            SharedPrefKey.SHOWNONBOARDING -> {
                sharedPreferences.getBoolean(key.toString(), false)
            }
            SharedPrefKey.SHOWNHOMETUTORIAL -> {
                sharedPreferences.getBoolean(key.toString(), false)
            }
            SharedPrefKey.SHOWNMETHODTUTORIAL -> {
                sharedPreferences.getBoolean(key.toString(), false)
            }
            SharedPrefKey.SHOWNSIGNUPWALLWHILESHARING -> {
                sharedPreferences.getBoolean(key.toString(), false)
            }
            else -> {
                sharedPreferences.getString(key.toString(), null)
            }
        }
    }

    // set the data into the sharedPreferences
    operator fun <T> set(key: SharedPrefKey, newValue: T) {
        // Only Boolean, Int, Float and String are stored; anything else, including null or Long,
        // throws IllegalStateException and nothing is written.
        when (newValue) {
            is Boolean -> {
                editor.putBoolean(key.toString(), newValue)
            }

            is Int -> {
                editor.putInt(key.toString(), newValue)
            }

            is Float -> {
                editor.putFloat(key.toString(), newValue)
            }

            is String -> {
                editor.putString(key.toString(), newValue)
            }

            else -> {
                error("Error: Unexpected type for newValue")
            }
        }
        // apply updates memory now and writes to disk asynchronously.
        editor.apply()
    }

    // Function to check the key is saved into the sharedPreferences or not
    fun contain(key: SharedPrefKey): Boolean {
        return sharedPreferences.contains(key.toString())
    }

    // Function to remove the value based on the key which is passed
    fun remove(key: SharedPrefKey) {
        editor.remove(key.toString()).apply()
    }

    // Function to removeAll the values which are saved into the editor
    fun removeAll() {
        // Clears every key in the "SharedPreference" file, not only SharedPrefKey entries.
        editor.clear().apply()
    }
}
