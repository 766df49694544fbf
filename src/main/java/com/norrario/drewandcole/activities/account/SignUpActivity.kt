/*
 * Runs the sign-up screen. It collects an email, a password and its confirmation, requires two
 * checkboxes to be ticked, and lets the register button be used only while Saripaar validation
 * passes. Views are bound in onCreate before setupValidation wires every field and checkbox to
 * re-run the validator. The validator then reports through onValidationFailed or
 * onValidationSucceeded. onSignUp builds a User and passes it to accountController.register, and
 * the outcome comes back through the accountControllerDidRegister delegate callback.
 */
package com.norrario.drewandcole.activities.account

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.norrario.drewandcole.R
import com.norrario.drewandcole.controllers.AccountController
import com.norrario.drewandcole.extensions.finishWithResultOk
import com.norrario.drewandcole.extensions.lockOrientationIfNeeded
import com.norrario.drewandcole.extensions.presentPrivacyPolicy
import com.norrario.drewandcole.extensions.showAlertDialog
import com.norrario.drewandcole.extensions.setUserInteractionEnabled
import com.norrario.drewandcole.interfaces.AccountControllerDelegate
import com.norrario.drewandcole.interfaces.EditTextKeyboardDelegate
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.network.NetworkError
import com.norrario.drewandcole.views.HtmlCheckBox
import com.norrario.drewandcole.views.KeyboardEditText
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import com.mobsandgeeks.saripaar.annotation.Checked
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword
import com.mobsandgeeks.saripaar.annotation.Email
import com.mobsandgeeks.saripaar.annotation.NotEmpty
import com.mobsandgeeks.saripaar.annotation.Password
import java.util.UUID
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onFocusChange
import org.koin.android.ext.android.inject

class SignUpActivity: AppCompatActivity(), AccountControllerDelegate, Validator.ValidationListener {
    //region properties -- lateinit
    @Email
    @NotEmpty
    lateinit var emailEditText: KeyboardEditText

    /**
     * Saripaar length rule: a five-character password fails and a six-character one passes.
     */
    @Password(min = 6)
    lateinit var passwordEditText: KeyboardEditText

    @ConfirmPassword
    lateinit var confirmPasswordEditText: KeyboardEditText

    /**
     * Saripaar fails validation while this box is unchecked.
     */
    @Checked
    lateinit var privacyButton: CheckBox

    @Checked
    lateinit var termsButton: CheckBox

    //region properties -- lazy
    private val accountController: AccountController by inject()

    /**
     * Looks the view up again on every access instead of caching it.
     */
    private val registerButton: Button
            get() {
                return findViewById(R.id.button_sign_up_activity_register)
            }

    /**
     * Builds a new list on every read. Reading it before onCreate assigns the lateinit fields
     * throws UninitializedPropertyAccessException.
     */
    private val textFields: List<KeyboardEditText>
            get() {
                return listOf(
                        emailEditText,
                        passwordEditText,
                        confirmPasswordEditText
                )
            }

    private val checkBoxes: List<CheckBox>
        get() {
            return listOf(
                    termsButton,
                    privacyButton
            )
        }

    /**
     * Kept in the same order as textFields: email, password, confirmation.
     */
    private val warningTextViews: List<TextView>
            get() {
                return listOf(
                        findViewById(R.id.textView_sign_up_warning_email),
                        findViewById(R.id.textView_sign_up_warning_password),
                        findViewById(R.id.textView_sign_up_warning_confirm_password)
                )
            }
    //endregion

    //region properties -- initializer
    val validator = Validator(this)    //endregion

    //endregion

    //region override functions
    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_sign_up)

        lockOrientationIfNeeded()

        // Without this, results from register would not reach accountControllerDidRegister.
        accountController.delegate = this

        // These assignments must come before setupValidation, because textFields and checkBoxes
        // read these lateinit fields.
        emailEditText = findViewById(R.id.editText_sign_up_email)
        passwordEditText = findViewById(R.id.editText_sign_up_password)
        confirmPasswordEditText = findViewById(R.id.editText_sign_up_confirm_password)
        termsButton = findViewById<HtmlCheckBox>(R.id.checkBox_sign_up_activity_terms)
        privacyButton = findViewById<HtmlCheckBox>(R.id.checkBox_sign_up_activity_privacy)

        setupValidation()
    }
    //endregion

    //region helpers
    private fun setupValidation () {
        // Set before any watcher can call validate, so results always have a listener.
        validator.setValidationListener(this)

        for (textField in textFields) {
            textField.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Validates the whole form on each keystroke, not only this field.
                    validator.validate()
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            })

            // Losing focus re-validates, which lets onValidationFailed show a warning now that the
            // field is no longer focused.
            textField.onFocusChange { _, hasFocus ->
                if (!hasFocus) {
                    validator.validate()
                }
            }

            textField.setEditTextKeyboardDelegate(object: EditTextKeyboardDelegate {
                override fun onKeyboardDismiss(editText: KeyboardEditText) {
                    validator.validate()
                }

                override fun onKeyboardShow(editText: KeyboardEditText) {
                    // Clears every warning while typing, so stale warnings are not shown under the
                    // keyboard.
                    hideValidationWarning()
                }
            })
        }

        for (checkbox in checkBoxes) {
            // Fires on both checking and unchecking, so unticking a required box disables the
            // button again.
            checkbox.onCheckedChange { _, _ ->
                validator.validate()
            }
        }
    }

    private fun hideValidationWarning () {
        for (warningTextView in warningTextViews) {
            // INVISIBLE keeps the layout space, so later showing a warning does not shift the
            // layout.
            warningTextView.visibility = View.INVISIBLE
        }
    }
    //endregion

    //region IBActions
    fun onPrivacy (view: View) {
        presentPrivacyPolicy()
    }

    fun onSignUp (view: View) {
        // Each tap makes a new id, so two taps send two users with different ids.
        val userId = UUID.randomUUID().toString()
        val email = findViewById<KeyboardEditText>(R.id.editText_sign_up_email).text.toString()
        val password = findViewById<KeyboardEditText>(R.id.editText_sign_up_password).text.toString()
        // The marketing box carries no annotation, so it is optional and only read here.
        val subscribed = findViewById<CheckBox>(R.id.checkBox_sign_up_activity_marketing).isChecked

        val user = User(id = userId,
                email = email,
                password = password,
                marketing = subscribed)


        // The outcome arrives through accountControllerDidRegister.
        accountController.register(user)
    }
    //endregion

    //region Validation override functions
    override fun onValidationFailed (errors: List<ValidationError>?) {
        // Each failure first resets all warnings and disables the button, so only the current
        // errors end up shown.
        hideValidationWarning()
        registerButton.setUserInteractionEnabled(false)

        // With null errors, the button stays disabled and no warning is shown.
        if (errors == null) { return }

        for (error in errors) {
            val view = error.view

            // Warnings appear only for unfocused, non-empty text fields. An email of "ab" shows
            // its warning only once focus leaves, an empty field shows none, and checkbox errors
            // only keep the button disabled.
            if (view is EditText && !view.isFocused) {
                if (view.text.isNotEmpty()) {
                    when (view) {
                        emailEditText -> findViewById<TextView>(R.id.textView_sign_up_warning_email).visibility = View.VISIBLE
                        passwordEditText -> findViewById<TextView>(R.id.textView_sign_up_warning_password).visibility = View.VISIBLE
                        confirmPasswordEditText -> findViewById<TextView>(R.id.textView_sign_up_warning_confirm_password).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onValidationSucceeded() {
        // Passing validation is the only path here that enables the button.
        registerButton.setUserInteractionEnabled(true)
        hideValidationWarning()
    }
    //endregion

    //region AccountController override functions
    override fun accountControllerDidRegister(user: User, error: NetworkError?) {
        // A non-null error shows an alert with the sign-up title and the error's message, and the
        // screen stays open; otherwise finishWithResultOk is called.
        if (error != null) {
            val title = getString(R.string.alert_sign_up)

            showAlertDialog(
                    title,
                    error.message)
        } else {
            finishWithResultOk()
        }
    }
    //endregion
}
