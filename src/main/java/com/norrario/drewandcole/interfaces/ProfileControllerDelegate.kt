/*
 * Callback after a profile update, with the user and an optional network error defaulting to null.
 */
package com.norrario.drewandcole.interfaces

import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.network.NetworkError

interface ProfileControllerDelegate {
    fun profileControllerUpdated(user: User, error: NetworkError? = null)
}
