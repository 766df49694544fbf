/*
 * Login outcome callbacks: the logged-in user on success, or the network error on failure.
 */
package com.norrario.drewandcole.interfaces

import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.network.NetworkError

interface LoginControllerDelegate {
    fun loginControllerDidLogin(user: User)
    fun loginControllerDidFail(error: NetworkError)
}
