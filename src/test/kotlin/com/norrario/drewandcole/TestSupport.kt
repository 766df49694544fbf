package com.norrario.drewandcole

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Lets the main looper run, with the background work it waits on (requests, the cache), until
 * the condition holds.
 */
fun waitFor(timeoutMillis: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("Condition not met in $timeoutMillis ms")
        Thread.sleep(10)
    }
}

/** Registers a new user through the app's AccountController against the stand-in; it is then signed in. */
fun signIn(email: String = "cook@test.example"): com.norrario.drewandcole.models.login.User {
    val get = org.koin.standalone.StandAloneContext
    get.get(com.norrario.drewandcole.controllers.AccountController::class.java)
        .register(com.norrario.drewandcole.models.login.User("", email, "secret1", false))
    val users = get.get(com.norrario.drewandcole.services.UserService::class.java)
    waitFor { users.current != null }
    return users.current!!
}

/** The alert the app shows, once it is showing. */
fun waitForDialog(): AlertDialog {
    waitFor { (ShadowDialog.getLatestDialog() as AlertDialog?)?.isShowing == true }
    return ShadowDialog.getLatestDialog() as AlertDialog
}

fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()
