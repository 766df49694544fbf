/*
 * Drives the sign-in screen. Each text change in the email and password fields, and each time
 * either field loses focus, reruns configureLoginState, which enables the login button only when
 * both fields pass validation. onLogin hands the credentials to the injected LoginController,
 * which reports back through the LoginControllerDelegate callbacks because onCreate registers this
 * activity as its delegate. A successful login, or a sign-up that returns RESULT_OK under
 * REQUEST_LIKE_RECIPE, finishes with an OK result. A failed login shows the error text in the
 * password warning view.
 */
package com.norrario.drewandcole.activities.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.norrario.drewandcole.R
import com.norrario.drewandcole.REQUEST_LIKE_RECIPE
import com.norrario.drewandcole.controllers.LoginController
import com.norrario.drewandcole.extensions.finishWithResultOk
import com.norrario.drewandcole.extensions.hideKeyboard
import com.norrario.drewandcole.extensions.isValidEmail
import com.norrario.drewandcole.extensions.isValidPassword
import com.norrario.drewandcole.extensions.lockOrientationIfNeeded
import com.norrario.drewandcole.extensions.setUserInteractionEnabled
import com.norrario.drewandcole.interfaces.LoginControllerDelegate
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.network.NetworkError
import org.jetbrains.anko.intentFor
import org.koin.android.ext.android.inject

class LoginActivity : AppCompatActivity(), LoginControllerDelegate {

    private val loginController: LoginController by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        lockOrientationIfNeeded()

        // This must be set before any login call, because results only come back through the
        // delegate methods.
        loginController.delegate = this

        // This runs once before any listener is attached, so the button matches the fields'
        // initial contents.
        configureLoginState()

        findViewById<EditText>(R.id.editText_login_email).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // On blur, the email warning appears only for text that is non-empty and fails
                // isValidEmail, so a field left empty stays silent.
                if (!hasFocus) {
                    findViewById<TextView>(R.id.textView_login_warning_email).visibility =
                            if (findViewById<EditText>(R.id.editText_login_email).text.isValidEmail() ||
                                    findViewById<EditText>(R.id.editText_login_email).text.isEmpty()
                            )
                                View.INVISIBLE
                            else
                                View.VISIBLE
                    configureLoginState()
                } else {
                    // When the email field gains focus, both warnings are hidden, including a
                    // server error shown by loginControllerDidFail, so stale messages disappear
                    // once the user edits again.
                    findViewById<TextView>(R.id.textView_login_warning_email).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.textView_login_warning_password).visibility = View.INVISIBLE
                }
            }
        })

        // Focusing the password field hides only the password warning; the email warning is left
        // as it is.
        findViewById<EditText>(R.id.editText_login_password).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    configureLoginState()
                } else {
                    findViewById<TextView>(R.id.textView_login_warning_password).visibility = View.INVISIBLE
                }
            }
        })

        // The text watchers keep the button state current while typing, whereas the focus
        // listeners only run on blur.
        findViewById<EditText>(R.id.editText_login_email).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                configureLoginState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* unused */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                /* unused */
            }
        })

        findViewById<EditText>(R.id.editText_login_password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                configureLoginState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* unused */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                /* unused */
            }
        })
    }

    /**
     * Both fields are read fresh on each call, so any listener can call this without passing
     * state.
     */
    private fun configureLoginState() {
        val isLoginValidState : Boolean = findViewById<EditText>(R.id.editText_login_email).text.isValidEmail() &&
                findViewById<EditText>(R.id.editText_login_password).text.isValidPassword()

        findViewById<Button>(R.id.button_login_activity_login).apply {
            setUserInteractionEnabled(isLoginValidState)
        }
    }

    fun onForgotPassword(view: View) {
        startActivity(intentFor<ForgotPasswordActivity>())
    }

    fun onLogin(view: View) {
        // Clearing focus makes the focused field run its blur listener, which refreshes the email
        // warning and button state before the request is sent.
        window.decorView.clearFocus()
        // currentFocus can be null after clearing focus, so a throwaway View is passed instead to
        // give hideKeyboard a non-null argument.
        hideKeyboard(currentFocus ?: View(this))
        loginController.login(
            identifier = findViewById<EditText>(R.id.editText_login_email).text.toString(),
            password = findViewById<EditText>(R.id.editText_login_password).text.toString()
        )
    }

    fun onSignUp(view: View) {
        // Sign-up is started for a result under REQUEST_LIKE_RECIPE. onActivityResult checks for
        // the same code to close this screen after a successful sign-up.
        startActivityForResult(intentFor<SignUpActivity>(), REQUEST_LIKE_RECIPE)
    }

    override fun loginControllerDidLogin(user: User) {
        finishWithResultOk()
    }

    /**
     * Any login failure reuses the password warning view as its error display and replaces that
     * view's text with the error message.
     */
    override fun loginControllerDidFail(error: NetworkError) {
        findViewById<TextView>(R.id.textView_login_warning_password).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textView_login_warning_password).text = error.message
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // sign up finished successfully, so the login flow is done as well
        if (requestCode == REQUEST_LIKE_RECIPE && resultCode == Activity.RESULT_OK) {
            finishWithResultOk()
        }
    }
}
