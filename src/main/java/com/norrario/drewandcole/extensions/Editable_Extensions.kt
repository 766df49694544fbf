/*
 * Form checks: email uses Android's address pattern; a password only needs six characters, so
 * "abc12" fails.
 */
package com.norrario.drewandcole.extensions

import android.text.Editable
import android.util.Patterns

fun Editable.isValidEmail(): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

fun Editable.isValidPassword(): Boolean {
    return this.length >= 6
}
