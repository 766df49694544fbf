/*
 * Holds the status code and message handed to NetworkService's failure callbacks.
 */
package com.norrario.drewandcole.network

data class NetworkError(val code: Int, val message: String)
