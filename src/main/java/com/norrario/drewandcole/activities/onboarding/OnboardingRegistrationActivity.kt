/*
 * Runs the onboarding screen that collects a name and optional email and password, and either
 * registers an account or only saves the local user's name. Text edits, focus loss, keyboard
 * dismissal and checkbox toggles all call the validator, whose listener callbacks enable the next
 * button and show or hide the warning labels. isRegister, true once any credential field has text,
 * sets the button label, whether failed validation blocks the button, and which branch onNext
 * takes. A registration result arrives through accountControllerDidRegister, and both the guest
 * path and a successful registration end in onFinishRegistration.
 */
package com.norrario.drewandcole.activities.onboarding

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
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.extensions.presentPrivacyPolicy
import com.norrario.drewandcole.extensions.setUserInteractionEnabled
import com.norrario.drewandcole.extensions.showAlertDialog
import com.norrario.drewandcole.interfaces.AccountControllerDelegate
import com.norrario.drewandcole.interfaces.EditTextKeyboardDelegate
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.network.NetworkError
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.utils.SharedPref
import com.norrario.drewandcole.views.HtmlCheckBox
import com.norrario.drewandcole.views.KeyboardEditText
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import com.mobsandgeeks.saripaar.annotation.Checked
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword
import com.mobsandgeeks.saripaar.annotation.Email
import com.mobsandgeeks.saripaar.annotation.NotEmpty
import com.mobsandgeeks.saripaar.annotation.Password

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onFocusChange
import org.koin.android.ext.android.inject

class OnboardingRegistrationActivity : AppCompatActivity(), AccountControllerDelegate,
        Validator.ValidationListener {

    private val accountController: AccountController by inject()
    private val userService: UserService by inject()
    private val sharedPref: SharedPref by inject()

    /**
     * The annotations on these fields are the rules the validator checks each time validate()
     * runs; the fields are bound in onCreate.
     */
    @Email
    @NotEmpty
    lateinit var emailEditText: KeyboardEditText

    @Password(min = 6)
    lateinit var passwordEditText: KeyboardEditText

    @ConfirmPassword
    lateinit var confirmPasswordEditText: KeyboardEditText

    /**
     * Both agreement boxes must be ticked for validation to succeed, even when no credentials are
     * entered.
     */
    @Checked
    lateinit var termsButton: CheckBox

    @Checked
    lateinit var privacyButton: CheckBox

    /**
     * Built with this activity before any view is bound, so validate() must not run before
     * onCreate assigns the lateinit fields.
     */
    val validator = Validator(this)

    /**
     * These getters call findViewById on every access and cache nothing.
     */
    private val nameEditText: EditText
    get() = findViewById(R.id.editText_registration_name)

    private val marketingCheckBox: CheckBox
    get() = findViewById(R.id.checkBox_registration_marketing)

    private val nextButton: Button
    get() = findViewById(R.id.button_registration_next)

    /**
     * Rebuilt on each access; reading it before onCreate binds the fields throws
     * UninitializedPropertyAccessException.
     */
    private val textFields: List<KeyboardEditText>
        get() = listOf(emailEditText, passwordEditText, confirmPasswordEditText)

    private val checkBoxes: List<CheckBox>
        get() = listOf(termsButton, privacyButton)

    private val warningTextViews: List<TextView>
        get() = listOf(
                findViewById(R.id.textView_registration_email_warning),
                findViewById(R.id.textView_registration_password_warning),
                findViewById(R.id.textView_registration_confirm_password_warning))

    // Any filled-in credential field means the user is registering an account.
    private val isRegister: Boolean
    get() = textFields.any { it.text.toString().isNotEmpty() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_registration)
        // Registration results come back through accountControllerDidRegister only after this
        // assignment.
        accountController.delegate = this

        emailEditText = findViewById(R.id.editText_registration_email)
        passwordEditText = findViewById(R.id.editText_registration_password)
        confirmPasswordEditText = findViewById(R.id.editText_registration_confirm_password)
        termsButton = findViewById<HtmlCheckBox>(R.id.checkBox_registration_terms)
        privacyButton = findViewById<HtmlCheckBox>(R.id.checkBox_registration_privacy)

        // Must follow the bindings above, because the listeners reference those fields.
        setupValidation()
    }

    private fun setupValidation() {
        validator.setValidationListener(this)

        for (textField in textFields) {
            textField.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        validator.validate()
                        // Typing one character into any credential field makes isRegister true, so
                        // the label becomes "Register"; clearing all three reverts it to "Next".
                        nextButton.text = if (isRegister) "Register" else "Next"
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int,
                        count: Int, after: Int) { }

                    override fun onTextChanged(s: CharSequence, start: Int,
                        before: Int, count: Int) { }
                })
            // onValidationFailed skips the focused field, so validating again on focus loss lets a
            // warning appear for the field just left.
            textField.onFocusChange { _, hasFocus ->
                if (!hasFocus) validator.validate()
            }
            textField.setEditTextKeyboardDelegate(object : EditTextKeyboardDelegate {
                    override fun onKeyboardDismiss(editText: KeyboardEditText) {
                        validator.validate()
                    }

                    override fun onKeyboardShow(editText: KeyboardEditText) {
                        // Warnings stay hidden while the user is typing.
                        hideValidationWarning()
                    }
                })
        }

        for (box in checkBoxes) {
            box.onCheckedChange { _, _ ->
                validator.validate()
            }
        }
    }

    private fun hideValidationWarning() {
        for (view in warningTextViews) {
            view.visibility = View.INVISIBLE
        }
    }

    private fun onFinishRegistration() {
        // The flag is saved before the recipes screen starts; this activity is not finished here.
        sharedPref.set(SharedPrefKey.SHOWNONBOARDING, true)
        startActivity(intentFor<OnboardingRecipesActivity>())
    }

    fun onNext(view: View) {
        val user = userService.localUser
        // The name is copied in both branches; credentials and the marketing choice are copied
        // only when registering.
        user.name = nameEditText.text.toString()

        if (isRegister) {
            user.email = emailEditText.text.toString()
            user.password = passwordEditText.text.toString()
            user.marketing = marketingCheckBox.isChecked
            accountController.register(user)
        } else {
            // On the guest path the user is saved locally and onboarding ends at once, without a
            // network call.
            userService.updateLocalUser(user)
            onFinishRegistration()
        }
    }

    fun onPrivacy(view: View) {
        this.presentPrivacyPolicy()
    }

    override fun onValidationFailed(errors: MutableList<ValidationError>?) {
        hideValidationWarning()
        // Without credentials the button stays enabled even on failure; for example, empty fields
        // with the terms box unticked still allow a guest to continue.
        nextButton.setUserInteractionEnabled(!isRegister)

        if (!isRegister) return

        errors?.let { errors ->
            for (e in errors) {
                // Checkbox errors fail this cast and are skipped, so unticked boxes disable the
                // button without showing any label.
                val editText = e.view as? EditText ?: continue
                // Warnings are not shown for the field being typed in or for an empty field.
                if (editText.isFocused) continue
                if (editText.text.isEmpty()) continue

                when (editText) {
                    emailEditText ->
                        findViewById<TextView>(R.id.textView_registration_email_warning)
                        .visibility = View.VISIBLE
                    passwordEditText ->
                        findViewById<TextView>(R.id.textView_registration_password_warning)
                        .visibility = View.VISIBLE
                    confirmPasswordEditText ->
                        findViewById<TextView>(R.id.textView_registration_confirm_password_warning)
                        .visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onValidationSucceeded() {
        // Clears any labels left over from an earlier failed pass.
        nextButton.setUserInteractionEnabled(true)
        hideValidationWarning()
    }

    override fun accountControllerDidRegister(user: User, error: NetworkError?) {
        if (error != null) {
            val title = getString(R.string.alert_sign_up)
            // On error an alert is shown and the user stays on this screen to retry.
            showAlertDialog(title, error.message)
        } else {
            onFinishRegistration()
        }
    }
}
