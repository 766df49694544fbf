package com.norrario.drewandcole.models.login

/**
 * Response returned from a login call.
 */
data class Login(
        val jwt: String,
        val user: User,
        val message: String?
)
