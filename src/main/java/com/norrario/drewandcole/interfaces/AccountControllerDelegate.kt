/*
 * Callback for a registration, passing the user and an optional network error that defaults to
 * null.
 */
package com.norrario.drewandcole.interfaces

import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.network.NetworkError

interface AccountControllerDelegate {
    fun accountControllerDidRegister(user: User, error: NetworkError? = null)
}
