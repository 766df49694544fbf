/*
 * Carries one boolean flag, ok, as a forgot-password outcome.
 */
package com.norrario.drewandcole.models.login

data class ForgotPassword(val ok: Boolean)
