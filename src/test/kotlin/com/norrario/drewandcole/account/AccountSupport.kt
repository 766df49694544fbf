/*
 * Helpers shared by the account tests: typing into and clicking a view by id, and a direct login
 * that checks a password with the Backend without any screen.
 */
package com.norrario.drewandcole.account

import android.app.Activity
import android.widget.EditText
import com.norrario.drewandcole.controllers.LoginController
import com.norrario.drewandcole.interfaces.LoginControllerDelegate
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.network.NetworkError
import com.norrario.drewandcole.waitFor
import org.koin.standalone.StandAloneContext

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

/** Logs in through the app's LoginController; true when the backend accepted the password. */
fun login(email: String, password: String): Boolean {
    var result: Boolean? = null
    // The controller's delegate is replaced, so whatever delegate it had before stops getting
    // answers.
    StandAloneContext.get(LoginController::class.java).delegate = object : LoginControllerDelegate {
        override fun loginControllerDidLogin(user: User) { result = true }
        override fun loginControllerDidFail(error: NetworkError) { result = false }
    }
    StandAloneContext.get(LoginController::class.java).login(email, password)
    // result stays null until a callback fires; running the looper lets the answer arrive.
    waitFor { result != null }
    return result!!
}
