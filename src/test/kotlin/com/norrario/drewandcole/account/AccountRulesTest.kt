/*
 * Checks the input rules and error answers of the account screens. Buttons are enabled only while
 * the fields hold a valid email and, where asked, a password long enough that matches its
 * confirmation. Inline warnings appear only at set moments: when focus moves or the keyboard is
 * dismissed. Refusals from the Backend show on screen, through a warning text or an alert dialog,
 * and the screen stays open. Examples: a wrong password, a taken or unknown email, a bad reset
 * code, a rejected token.
 */
package com.norrario.drewandcole.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norrario.drewandcole.R
import com.norrario.drewandcole.activities.account.ChangePasswordActivity
import com.norrario.drewandcole.activities.account.EditDetailsActivity
import com.norrario.drewandcole.activities.account.ForgotPasswordActivity
import com.norrario.drewandcole.activities.account.LoginActivity
import com.norrario.drewandcole.activities.account.SignUpActivity
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.views.KeyboardEditText
import com.norrario.drewandcole.signIn
import com.norrario.drewandcole.message
import com.norrario.drewandcole.waitForDialog
import com.norrario.drewandcole.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    private fun Activity.enabled(id: Int) = findViewById<Button>(id).isEnabled
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Reads the title from appcompat's alertTitle view; it throws if the dialog has no title.
     */
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test fun loginEnablesOnlyForValidEmailAndPasswordAndShowsWarnings() {
        signIn("cook@example.com")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val button = R.id.button_login_activity_login
        assertFalse(login.enabled(button))
        // Warnings are judged on focus change, so focus starts on email and moves to password
        // after the bad address has been typed.
        login.findViewById<EditText>(R.id.editText_login_email).requestFocus()
        // cook@example has no dot after the @, so it fails the email check and the button stays
        // disabled.
        login.type(R.id.editText_login_email, "cook@example")
        login.type(R.id.editText_login_password, "secret1")
        assertFalse(login.enabled(button))
        login.findViewById<EditText>(R.id.editText_login_password).requestFocus()
        assertTrue(login.shown(R.id.textView_login_warning_email))
        login.type(R.id.editText_login_email, "cook@example.com")
        // Five characters fail and the seven-character secret2 below passes. Wrong passwords are
        // still accepted as input; only the Backend refuses them.
        login.type(R.id.editText_login_password, "secre")
        assertFalse(login.enabled(button))
        login.type(R.id.editText_login_password, "secret2")
        assertTrue(login.enabled(button))
        // A wrong password for an existing account: the Backend's message shows under the password
        // field, the email warning goes away and the screen stays open.
        login.click(button)
        waitFor { login.shown(R.id.textView_login_warning_password) }
        assertEquals("Identifier or password invalid.", login.findViewById<TextView>(R.id.textView_login_warning_password).text.toString())
        assertFalse(login.shown(R.id.textView_login_warning_email))
        assertFalse(login.isFinishing)

        login.click(R.id.button_login_sign_up)
        // An OK result from sign-up, started from inside login, closes login with OK as well.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
    }

    @Test fun signUpWarnsOnKeyboardDismissAndAlertsWhenEmailTaken() {
        signIn("cook@example.com")
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        val email = signUp.findViewById<KeyboardEditText>(R.id.editText_sign_up_email)
        val password = signUp.findViewById<KeyboardEditText>(R.id.editText_sign_up_password)
        val confirm = signUp.findViewById<KeyboardEditText>(R.id.editText_sign_up_confirm_password)
        email.requestFocus()
        signUp.type(R.id.editText_sign_up_email, "cook@")
        // While email still has focus, an incomplete address gives no warning.
        assertFalse(signUp.shown(R.id.textView_sign_up_warning_email))
        password.requestFocus()
        signUp.type(R.id.editText_sign_up_password, "short")
        // Releasing back before the input method is what KeyboardEditText reports as a dismissal.
        // After it, the email warning shows but the short password's warning does not.
        password.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(signUp.shown(R.id.textView_sign_up_warning_email))
        assertFalse(signUp.shown(R.id.textView_sign_up_warning_password))
        confirm.requestFocus()
        // Showing the keyboard for another field hides the email warning again.
        assertFalse(signUp.shown(R.id.textView_sign_up_warning_email))
        signUp.type(R.id.editText_sign_up_confirm_password, "other1")
        // The done action is the other dismissal. Now the short password warns, but the mismatched
        // confirmation does not.
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(signUp.shown(R.id.textView_sign_up_warning_password))
        assertFalse(signUp.shown(R.id.textView_sign_up_warning_confirm_password))

        signUp.type(R.id.editText_sign_up_email, "cook@example.com")
        signUp.type(R.id.editText_sign_up_password, "secret1")
        signUp.type(R.id.editText_sign_up_confirm_password, "secret1")
        signUp.findViewById<CheckBox>(R.id.checkBox_sign_up_activity_terms).isChecked = true
        signUp.findViewById<CheckBox>(R.id.checkBox_sign_up_activity_privacy).isChecked = true
        assertTrue(signUp.enabled(R.id.button_sign_up_activity_register))
        // Each change to the confirmation rechecks the match, turning register off here and back
        // on two lines below.
        signUp.type(R.id.editText_sign_up_confirm_password, "secret2")
        assertFalse(signUp.enabled(R.id.button_sign_up_activity_register))
        signUp.type(R.id.editText_sign_up_confirm_password, "secret1")
        signUp.click(R.id.button_sign_up_activity_register)
        val dialog = waitForDialog()
        // signIn registered this email above, so the Backend refuses a second account with it.
        assertEquals("Sign up failed" to "Email is already taken.", dialog.title() to dialog.message())
        assertFalse(signUp.isFinishing)
    }

    @Test fun forgotPasswordEnablesSendForValidEmailAndShowsUnknownEmail() {
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        assertFalse(forgot.enabled(R.id.button_forgot_password_send))
        // The same dotless address that login rejected keeps send disabled.
        forgot.type(R.id.editText_forgot_password_email, "nobody@example")
        assertFalse(forgot.enabled(R.id.button_forgot_password_send))
        forgot.type(R.id.editText_forgot_password_email, "nobody@example.com")
        assertTrue(forgot.enabled(R.id.button_forgot_password_send))
        forgot.click(R.id.button_forgot_password_send)
        // A well-formed but unknown email is refused by the Backend and shown in an alert.
        assertEquals("This email does not exist.", waitForDialog().message())
    }

    @Test fun changePasswordEnablesSaveForMatchingValidPasswordsAndAlertsOnBadCode() {
        signIn("cook@example.com")
        // A code the Backend never issued.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("drewandcole://reset-password?code=wrong"))
        val reset = Robolectric.buildActivity(ChangePasswordActivity::class.java, link).setup().get()
        val save = R.id.button_change_password_save
        reset.type(R.id.editText_change_password, "short")
        reset.type(R.id.editText_change_password_confirm, "short")
        // Save needs both fields valid and equal. Five characters twice fails, a single matching
        // side fails, and changing the first field after a match turns save off again.
        assertFalse(reset.enabled(save))
        reset.type(R.id.editText_change_password, "secret2")
        assertFalse(reset.enabled(save))
        reset.type(R.id.editText_change_password_confirm, "secret2")
        assertTrue(reset.enabled(save))
        reset.type(R.id.editText_change_password, "secret3")
        assertFalse(reset.enabled(save))
        reset.type(R.id.editText_change_password, "secret2")
        reset.click(save)
        assertEquals("Incorrect code provided.", waitForDialog().message())
        assertFalse(reset.isFinishing)
        // The old password still works, so the refused code changed nothing.
        assertTrue(login("cook@example.com", "secret1"))
    }

    @Test fun editDetailsEnablesSaveForValidEmailAndAlertsOnBadToken() {
        signIn("cook@example.com")
        // The user service is given expired before the screen opens, so the save below is answered
        // with the invalid-token alert.
        StandAloneContext.get(UserService::class.java).save("expired")
        val details = Robolectric.buildActivity(EditDetailsActivity::class.java).setup().get()
        details.type(R.id.editText_edit_details_email, "ann@example")
        assertFalse(details.enabled(R.id.button_edit_details_save))
        details.type(R.id.editText_edit_details_email, "ann@example.com")
        assertTrue(details.enabled(R.id.button_edit_details_save))
        details.click(R.id.button_edit_details_save)
        val dialog = waitForDialog()
        assertEquals("Invalid token." to "Please log in again.", dialog.title() to dialog.message())
        assertFalse(details.isFinishing)
    }
}
