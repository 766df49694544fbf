/*
 * Shows the current user's name and email for editing and sends the changed values to the profile
 * controller. The fields are filled from userService.current. The save button is enabled or
 * disabled as the email text passes or fails isValidEmail. Saving returns through the
 * ProfileControllerDelegate callback, which alerts on error or closes the screen.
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
import com.norrario.drewandcole.controllers.ProfileController
import com.norrario.drewandcole.extensions.isValidEmail
import com.norrario.drewandcole.extensions.lockOrientationIfNeeded
import com.norrario.drewandcole.extensions.setUserInteractionEnabled
import com.norrario.drewandcole.extensions.showAlertDialog
import com.norrario.drewandcole.interfaces.ProfileControllerDelegate
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.network.NetworkError
import com.norrario.drewandcole.services.UserService
import org.jetbrains.anko.intentFor
import org.koin.android.ext.android.inject

class EditDetailsActivity : AppCompatActivity(), ProfileControllerDelegate {

    private val profileController: ProfileController by inject()

    private val userService: UserService by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_details)
        lockOrientationIfNeeded()
        // The delegate must be registered before updateProfile is called in onSave, or the result
        // callback has no receiver.
        profileController.delegate = this
        userService.current?.let { user ->
            findViewById<EditText>(R.id.editText_edit_details_name).setText(user.name)
            findViewById<EditText>(R.id.editText_edit_details_email).setText(user.email)
        }

        // The listener is added after the fields are prefilled, so the prefilled email does not
        // trigger it. The save button keeps its initial layout state until the email is edited.
        findViewById<EditText>(R.id.editText_edit_details_email).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(changedText: Editable?) {
                val saveButton = findViewById<Button>(R.id.button_edit_details_save)
                val valid = findViewById<EditText>(R.id.editText_edit_details_email).text.isValidEmail()
                saveButton.setUserInteractionEnabled(valid)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }


    // pragma mark - actions

    fun onPassword(view: View) {
        // The intent carries no data URI, so ChangePasswordActivity takes its changePassword path
        // rather than the reset path.
        startActivity(intentFor<ChangePasswordActivity>())
    }

    fun onSave(view: View) {
        // With no current user, tapping save does nothing.
        val user: User = userService.current ?: return
        // A field is assigned to the user only when its text differs from the stored value.
        findViewById<EditText>(R.id.editText_edit_details_name).text.toString().let { name ->
            if (name != user.name) {
                user.name = findViewById<EditText>(R.id.editText_edit_details_name).text.toString()
            }
        }

        findViewById<EditText>(R.id.editText_edit_details_email).text.toString().let { email ->
            if (email != user.email) {
                user.email = findViewById<EditText>(R.id.editText_edit_details_email).text.toString()
            }
        }
        profileController.updateProfile(user)
    }

    // pragma mark - Profile Delegate

    override fun profileControllerUpdated(user: User, error: NetworkError?) {
        if (error != null) {
            // The error message becomes the alert title, and the re-login string is the body.
            showAlertDialog(error.message, getString(R.string.alert_relogin))
            return
        }
        finish()
    }
}
