/*
 * Activity helpers for the tab bar, keyboard, orientation, alerts and screen launches; intentFor
 * keys extras by SerializableKey names, which presentPrivacyPolicy relies on to hand
 * WebViewActivity a URL.
 */
package com.norrario.drewandcole.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norrario.drewandcole.R
import com.norrario.drewandcole.WebViewActivity
import com.norrario.drewandcole.activities.MainActivity
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.enums.TabBarItem
import java.net.URL
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Casts to MainActivity, so calling this on any other activity throws; returns null if the
 * selected item id matches no TabBarItem.
 */
val Activity.currentTab: TabBarItem? get() = TabBarItem.init((this as MainActivity).findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
val Activity.inputMethodManager: InputMethodManager get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
fun Activity.hideKeyboard(view: View) { inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0) }
fun Activity.showKeyboard(view: View) { inputMethodManager.showSoftInput(view, 0) }

fun Activity.lockOrientationIfNeeded() {
    val targetOrientation = this.resources.getInteger(R.integer.screenOrientation)
    // Assigns only when the resource value differs from the current request.
    if (requestedOrientation != targetOrientation) {
        requestedOrientation = targetOrientation
    }
}

/**
 * completion runs only after OK is tapped, not when the dialog is dismissed another way.
 */
fun Activity.showAlertDialog(title: String, message: String, completion: () -> Unit = { }) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("OK") { dialog, _ -> dialog.dismiss(); completion() }
        .show()
}

/**
 * Each key is converted to its enum name, so readers must look extras up by that same name string.
 */
inline fun <reified T : Any> Activity.intentFor(vararg params: Pair<SerializableKey, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params.map{ Pair(it.first.name, it.second) }.toTypedArray())

fun Activity.finishWithResultOk() {
    // Result data is the launch intent itself, extras included.
    setResult(Activity.RESULT_OK, intent)

    finish()
}

fun Activity.presentPrivacyPolicy() {
    startActivity(
        intentFor<WebViewActivity>(
            SerializableKey.URL to URL("https://vendor.example/app-privacy-policy") as Any?
        )
    )
}
