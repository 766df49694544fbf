package com.norrario.drewandcole.services

import com.norrario.drewandcole.analytics.AnalyticsService
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.extensions.getData
import com.norrario.drewandcole.extensions.saveData
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.utils.SharedPref
import java.util.UUID

class UserService(val sharedPref: SharedPref, val analyticsService: AnalyticsService) {

    // Get Current user
    val current: User? get() {
        return sharedPref.getData(SharedPrefKey.USER, User::class.java)
    }

    val likedRecipes: List<Int> get() {
        // Never empty: with no user or no liked recipes it returns listOf(0).
        return current?.likedRecipes?.takeIf { it.isNotEmpty() } ?: listOf<Int>(0)
    }

    val token: String? get() {
        // A stored value that is not a String reads as null.
        return sharedPref[SharedPrefKey.USERTOKEN] as? String
    }

    // Save authenticated user
    fun save(user: User) {
        sharedPref.saveData(SharedPrefKey.USER, user)
        // Logging in drops the anonymous user; a later localUser makes a new one with a fresh
        // id.
        sharedPref.remove(SharedPrefKey.LOCALUSER)

        // Store user information in analytics
        analyticsService.setUser(user.id, user)
    }

    // Save Session Token
    fun save(token: String) {
        sharedPref.set(SharedPrefKey.USERTOKEN, token)
    }

    // Get local anonymous user
    val localUser: User get() {
        return sharedPref.getData(SharedPrefKey.LOCALUSER, User::class.java)?.let {
            return it
        } ?: kotlin.run {
            // The first call creates and saves a random-UUID user, so later calls return that same
            // user.
            val random = UUID.randomUUID().toString()
            val user = User(random, "", null, true)
            sharedPref.saveData(SharedPrefKey.LOCALUSER, user)
            user
        }
    }

    // Update local anonymous user
    fun updateLocalUser(user: User) {
        sharedPref.saveData(SharedPrefKey.LOCALUSER, user)

        // Update analytics user properties
        analyticsService.setUser(id = null, user)
    }

    // Clear Authenticated user & session token
    fun clear() {
        sharedPref.remove(SharedPrefKey.USER)
        sharedPref.remove(SharedPrefKey.USERTOKEN)

        // Reset analytic session
        analyticsService.setUser(id = null, localUser)
    }
}
