/*
 * Sends account requests to the auth backend through NetworkService and reports each outcome
 * either to the optional delegate (registration) or to a per-call completion callback.
 * Registration and password reset decode a Login response and store its jwt and user in
 * UserService before notifying anyone. Later authenticated calls can then read the token from that
 * store. Changing the password reads the current user id and token from UserService, so it relies
 * on one of those flows, or a login, having stored them first.
 */
package com.norrario.drewandcole.controllers

import com.github.kittinunf.fuel.core.Method
import com.norrario.drewandcole.interfaces.AccountControllerDelegate
import com.norrario.drewandcole.models.login.ForgotPassword
import com.norrario.drewandcole.models.login.Login
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.network.JSONResource
import com.norrario.drewandcole.network.NetworkError
import com.norrario.drewandcole.network.NetworkRequest
import com.norrario.drewandcole.network.NetworkService
import com.norrario.drewandcole.services.UserService

class AccountController constructor(
    private val networkService: NetworkService,
    private val userService: UserService
) {

    /**
     * Only register reports through this delegate. With no delegate set, the result is dropped,
     * but the token and user are still saved.
     */
    var delegate: AccountControllerDelegate? = null

    fun register(user: User) {
        val request = NetworkRequest("https://recipes-backend.example/auth/local/register", Method.POST)
        request.body = user.parameters()
        // On success the token is saved before the user, and the delegate receives the User that
        // was passed in rather than the one returned. On failure the same delegate method is
        // called with the NetworkError as a second argument.
        networkService.load(
            JSONResource(request, Login::class.java),
            success = {
                userService.save(it.jwt)
                userService.save(it.user)
                delegate?.accountControllerDidRegister(user)
            },
            failure = { error ->
                delegate?.accountControllerDidRegister(user, error)
            }
        )
    }

    fun sendForgotPasswordEmail(email: String, completion: (NetworkError?) -> Unit) {
        val request = NetworkRequest("https://recipes-backend.example/auth/forgot-password", Method.POST)
        request.body = mapOf("email" to email)
        networkService.load(
            JSONResource(request, ForgotPassword::class.java),
            success = { completion(null) },
            failure = { error -> completion(error) }
        )
    }

    fun resetPassword(password: String, code: String, completion: (NetworkError?) -> Unit) {
        val request = NetworkRequest("https://recipes-backend.example/auth/reset-password", Method.POST)
        // The single password fills both password and passwordConfirmation, so the caller never
        // supplies a separate confirmation value.
        request.body = mapOf(
            "code" to code,
            "password" to password,
            "passwordConfirmation" to password
        )
        networkService.load(
            JSONResource(request, Login::class.java),
            success = {
                userService.save(it.jwt)
                userService.save(it.user)
                completion(null)
            },
            failure = { error -> completion(error) }
        )
    }

    fun changePassword(password: String, completion: (NetworkError?) -> Unit) {
        val userId = userService.current?.id
        val request = NetworkRequest("https://recipes-backend.example/users/$userId", Method.PUT)
        request.headers = mapOf("Authorization" to "Bearer ${userService.token}")
        request.body = mapOf("password" to password)
        // The response is decoded as Login, but unlike reset nothing from it is saved. Completion
        // gets null on success and the error otherwise.
        networkService.load(
            JSONResource(request, Login::class.java),
            success = { completion(null) },
            failure = { error -> completion(error) }
        )
    }
}
