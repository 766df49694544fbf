/*
 * Lets the user request a password-reset email. The send button is enabled only while the email
 * field passes isValidEmail, and onSend hands that text to
 * AccountController.sendForgotPasswordEmail. Whatever the outcome, an alert shows the error
 * message or a confirmation, and dismissing it finishes the activity.
 */
package com.norrario.drewandcole.activities.account

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.norrario.drewandcole.R
import com.norrario.drewandcole.controllers.AccountController
import com.norrario.drewandcole.extensions.isValidEmail
import com.norrario.drewandcole.extensions.lockOrientationIfNeeded
import com.norrario.drewandcole.extensions.setUserInteractionEnabled
import com.norrario.drewandcole.extensions.showAlertDialog
import com.norrario.drewandcole.network.NetworkError
import org.koin.android.ext.android.inject

class ForgotPasswordActivity : AppCompatActivity() {

    /**
     * A getter that calls findViewById on every access, so it only works after setContentView has
     * run in onCreate.
     */
    private val emailTextField: EditText
        get() = findViewById(R.id.editText_forgot_password_email)

    private val sendButton: Button
        get() = findViewById(R.id.button_forgot_password_send)

    /**
     * Koin resolves this lazily on first use, which is the onSend call.
     */
    private val accountController: AccountController by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        lockOrientationIfNeeded()

        emailTextField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as invalid, so the button is disabled. Until the first
                // edit, the button keeps the state it has in the layout.
                sendButton.setUserInteractionEnabled(s?.isValidEmail() ?: false)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* unused */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                /* unused */
            }
        })
    }

    fun onSend(view: View) {
        // The confirmation text reads the field again when the callback runs, so it shows what the
        // field holds then, not necessarily what was sent.
        accountController.sendForgotPasswordEmail(emailTextField.text.toString()) { error: NetworkError? ->
            showAlertDialog(
                title = this.getString(R.string.change_password),
                message = error?.message ?: "Email has been successfully sent to ${emailTextField.text}",
                completion = {
                    finish()
                }
            )
        }
    }
}
