/*
 * Exposes a user's name and email, copied once at construction.
 */
package com.norrario.drewandcole.viewmodels

import com.norrario.drewandcole.models.login.User

class UserViewModel(val user: User) {

    var name = user.name
    var email = user.email
}
