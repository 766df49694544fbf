/*
 * Keeps the stored user profile in step with the backend. fetch reads the signed-in user's record
 * and overwrites the stored copy. updateProfile sends edits and reports to the delegate and the
 * completion. logout clears UserService.
 */
package com.norrario.drewandcole.controllers

import com.github.kittinunf.fuel.core.Method
import com.norrario.drewandcole.interfaces.ProfileControllerDelegate
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.network.JSONResource
import com.norrario.drewandcole.network.NetworkRequest
import com.norrario.drewandcole.network.NetworkService
import com.norrario.drewandcole.services.UserService

class ProfileController constructor(
    private val networkService: NetworkService,
    private val userService: UserService
) {

    var delegate: ProfileControllerDelegate? = null

    fun fetch() {

        // Returns silently when no user is stored, so nothing is requested or reported.
        if (userService.current == null) {
            return
        }
        val request = NetworkRequest(
            "https://recipes-backend.example/users/me",
            Method.GET
        )
        request.headers = mapOf("Authorization" to "Bearer ${userService.token}")
        // A successful response replaces the stored user. Failures are only printed.
        networkService.load(JSONResource(request, User::class.java),
            success = {
                userService.save(it)
            },
            failure = {
                println("ProfileController fetch $it")
            }
        )
    }

    fun updateProfile(user: User, completion: () -> Unit = {}) {
        val request = NetworkRequest(
            "https://recipes-backend.example/users/${user.id}",
            Method.PUT)
        request.headers = mapOf("Authorization" to "Bearer ${userService.token}")
        request.body = user.parameters()

        // On success, the user passed in is saved while the delegate receives the decoded
        // response. On failure, the delegate gets the unsaved user plus the error. In both cases
        // completion runs after the delegate.
        networkService.load(
            JSONResource(request, User::class.java),
            success = {
                userService.save(user)

                delegate?.profileControllerUpdated(it)
                completion()
            },
            failure = {
                delegate?.profileControllerUpdated(user, it)
                completion()
            }
        )
    }

    /**
     * Only clears UserService; no delegate is notified.
     */
    fun logout() {
        userService.clear()
    }
}
