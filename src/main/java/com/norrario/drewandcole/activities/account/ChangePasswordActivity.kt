/*
 * Lets the user set a new password typed twice and enables saving only when the entry is a valid
 * password and both fields match. Saving uses one of two controller calls. If the launching
 * intent's data URI carries a code, it resets the password with that code; otherwise it changes
 * the password directly. Both calls report back to handlePasswordSave, which shows an alert on
 * error or closes the screen on success.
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
import com.norrario.drewandcole.extensions.isValidPassword
import com.norrario.drewandcole.extensions.setUserInteractionEnabled
import com.norrario.drewandcole.extensions.showAlertDialog
import com.norrario.drewandcole.network.NetworkError
import org.koin.android.ext.android.inject

class ChangePasswordActivity : AppCompatActivity() {

    private val accountController: AccountController by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        // The same watcher goes on both fields, so editing either one re-checks the pair.
        textFields.forEach { textField -> textField.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(changedText: Editable?) {
                val match = passwordEditText.text.toString() == confirmPasswordEditText.text.toString()
                // Only the edited field is checked for validity, but since the button also needs
                // the two texts to be equal, a valid edited text means the other one is valid too.
                saveButton.setUserInteractionEnabled(changedText?.isValidPassword() == true && match)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        }
    }


    // pragma mark - private functions

    private val passwordEditText get() = findViewById<EditText>(R.id.editText_change_password)

    private val confirmPasswordEditText get() = findViewById<EditText>(R.id.editText_change_password_confirm)

    private val textFields: List<EditText> get() = listOf(passwordEditText, confirmPasswordEditText)

    private val saveButton get() = findViewById<Button>(R.id.button_change_password_save)

    private fun handlePasswordSave(error: NetworkError?) {
        if (error != null) {
            showAlertDialog(getString(R.string.change_password), error.message)
            return
        }
        finish()
    }


    // pragma mark - actions

    fun onSave(view: View) {
        val newPassword = passwordEditText.text.toString()
        // Copying the computed property into a local lets the null check smart-cast it, which a
        // custom getter cannot be.
        val token = token
        if (token != null) {
            accountController.resetPassword(newPassword, token) { handlePasswordSave(it) }
            return
        }
        accountController.changePassword(newPassword) { handlePasswordSave(it) }
    }

    /**
     * This is null when the activity was started without a data URI or when the URI has no code
     * query parameter.
     */
    private val token: String? get() {
        intent?.data?.let { uri -> return uri.getQueryParameter("code")
        }
        return null
    }
}
