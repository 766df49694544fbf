/*
 * Logs a user in with an identifier and password and stores the returned token and user in
 * UserService. It then reports success or failure to the delegate.
 */
package com.norrario.drewandcole.controllers

import com.github.kittinunf.fuel.core.Method
import com.norrario.drewandcole.interfaces.LoginControllerDelegate
import com.norrario.drewandcole.models.login.Login
import com.norrario.drewandcole.network.JSONResource
import com.norrario.drewandcole.network.NetworkRequest
import com.norrario.drewandcole.network.NetworkService
import com.norrario.drewandcole.services.UserService

class LoginController constructor(
    private val networkService: NetworkService,
    private val userService: UserService
) {

    /**
     * Must be assigned before a login's callbacks run, because reading an unassigned lateinit
     * property throws UninitializedPropertyAccessException.
     */
    lateinit var delegate: LoginControllerDelegate

    fun login(identifier: String, password: String) {
        val request = NetworkRequest("https://recipes-backend.example/auth/local", Method.POST)
        request.body = mapOf(
            "identifier" to identifier,
            "password" to password
        )
        // The token is saved before the user, and the delegate receives the user from the
        // response.
        networkService.load(
            JSONResource(request, Login::class.java),
            success = {
                userService.save(it.jwt)
                userService.save(it.user)
                delegate.loginControllerDidLogin(it.user)
            },
            failure = {error ->
                delegate.loginControllerDidFail(error)
            }
        )
    }
}
