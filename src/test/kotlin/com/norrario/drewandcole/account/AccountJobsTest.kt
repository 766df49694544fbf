/*
 * Drives whole account journeys through their screens, with answers from the Backend. The journeys
 * are the sign-up wall, login, registration, the forgot-password mail, a password change both
 * while signed in and by reset link, and editing details. Each screen is checked by what it
 * starts, the result it finishes with, and what UserService or the Backend holds afterwards. The
 * signIn and login helpers set up and verify accounts without going through the screens.
 */
package com.norrario.drewandcole.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import backend.Backend
import com.norrario.drewandcole.R
import com.norrario.drewandcole.WebViewActivity
import com.norrario.drewandcole.activities.SignUpWallActivity
import com.norrario.drewandcole.activities.account.ChangePasswordActivity
import com.norrario.drewandcole.activities.account.EditDetailsActivity
import com.norrario.drewandcole.activities.account.ForgotPasswordActivity
import com.norrario.drewandcole.activities.account.LoginActivity
import com.norrario.drewandcole.activities.account.SignUpActivity
import com.norrario.drewandcole.controllers.ProfileController
import com.norrario.drewandcole.services.UserService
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * A getter, so UserService is looked up in the Koin context on every use rather than kept.
     */
    private val users get() = StandAloneContext.get(UserService::class.java)

    @Test fun signUpWallOpensLoginAndSignUpAndClosesOkOnSuccess() {
        val wall = Robolectric.buildActivity(SignUpWallActivity::class.java).setup().get()
        wall.click(R.id.button_sign_up_wall_login)
        // Reading the started intent right after each click pairs the intent with the button that
        // started it.
        val login = shadowOf(wall).nextStartedActivityForResult
        wall.click(R.id.button_sign_up_wall_sign_up)
        val signUp = shadowOf(wall).nextStartedActivityForResult
        // Each check compares class name and request code together; login and sign-up are both
        // started with 102.
        assertEquals(LoginActivity::class.java.name to 102, login.intent.component!!.className to login.requestCode)
        assertEquals(SignUpActivity::class.java.name to 102, signUp.intent.component!!.className to signUp.requestCode)
        // A cancelled login leaves the wall open. An OK result from sign-up finishes it, and the
        // wall passes RESULT_OK on as its own result.
        shadowOf(wall).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        assertFalse(wall.isFinishing)
        shadowOf(wall).receiveResult(signUp.intent, Activity.RESULT_OK, Intent())
        assertTrue(wall.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(wall).resultCode)

        // A second wall is built because the first is already finishing. Its close button finishes
        // with RESULT_CANCELED.
        val closed = Robolectric.buildActivity(SignUpWallActivity::class.java).setup().get()
        closed.click(R.id.button_sign_up_wall_close)
        assertTrue(closed.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)
    }

    @Test fun loginSignsInAgainstTheBackend() {
        signIn("cook@example.com")
        // Registering signs the user in. Clearing the session makes the login screen start signed
        // out while the account still exists on the Backend.
        users.clear()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.editText_login_email, "cook@example.com")
        login.type(R.id.editText_login_password, "secret1")
        login.click(R.id.button_login_activity_login)
        waitFor { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals("cook@example.com", users.current!!.email)
        // A non-empty token shows that the answer carried a session, not only the user's email.
        assertTrue(users.token!!.isNotEmpty())

        // The finishing login screen still handles clicks, so its two links are checked on the
        // same instance.
        login.click(R.id.button_login_forgot_password)
        assertEquals(ForgotPasswordActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        login.click(R.id.button_login_sign_up)
        val signUp = shadowOf(login).nextStartedActivityForResult
        assertEquals(SignUpActivity::class.java.name to 102, signUp.intent.component!!.className to signUp.requestCode)
    }

    @Test fun signUpRegistersWithMarketingAndOpensPrivacy() {
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        signUp.type(R.id.editText_sign_up_email, "new@example.com")
        signUp.type(R.id.editText_sign_up_password, "secret1")
        signUp.type(R.id.editText_sign_up_confirm_password, "secret1")
        signUp.findViewById<CheckBox>(R.id.checkBox_sign_up_activity_terms).isChecked = true
        // With only terms checked, register stays disabled. It is enabled once privacy and
        // marketing are checked too.
        assertFalse(signUp.findViewById<Button>(R.id.button_sign_up_activity_register).isEnabled)
        signUp.findViewById<CheckBox>(R.id.checkBox_sign_up_activity_privacy).isChecked = true
        signUp.findViewById<CheckBox>(R.id.checkBox_sign_up_activity_marketing).isChecked = true
        assertTrue(signUp.findViewById<Button>(R.id.button_sign_up_activity_register).isEnabled)
        // Privacy opens WebViewActivity without leaving sign-up, and the registration below still
        // goes through.
        signUp.click(R.id.button_sign_up_privacy)
        assertEquals(WebViewActivity::class.java.name, shadowOf(signUp).nextStartedActivity.component!!.className)
        signUp.click(R.id.button_sign_up_activity_register)
        waitFor { signUp.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).resultCode)
        assertEquals("new@example.com", users.current!!.email)
        // The marketing box checked above is carried into the registered user.
        assertTrue(users.current!!.marketing)
    }

    @Test fun forgotPasswordSendsTheResetAndClosesOnOk() {
        signIn("cook@example.com")
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        forgot.type(R.id.editText_forgot_password_email, "cook@example.com")
        forgot.click(R.id.button_forgot_password_send)
        val dialog = waitForDialog()
        // Backend.resetCode reads the code the Backend stored for that email. A non-null value
        // means the request reached it.
        assertTrue(Backend.resetCode("cook@example.com") != null)
        assertEquals("Email has been successfully sent to cook@example.com", dialog.message())
        // The screen closes only after the positive button is pressed, which the wait below
        // confirms.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { forgot.isFinishing }
    }

    @Test fun changePasswordFromEditDetailsAndResetByLink() {
        signIn("cook@example.com")
        val details = Robolectric.buildActivity(EditDetailsActivity::class.java).setup().get()
        details.click(R.id.button_edit_details_password)
        // The password screen is built from the intent that the edit-details click started, so it
        // gets whatever extras that click put in.
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        change.type(R.id.editText_change_password, "secret2")
        change.type(R.id.editText_change_password_confirm, "secret2")
        change.click(R.id.button_change_password_save)
        waitFor { change.isFinishing }
        // login goes through LoginController, so the passwords are checked by the Backend: the new
        // one works and the old one fails.
        assertTrue(login("cook@example.com", "secret2"))
        assertFalse(login("cook@example.com", "secret1"))

        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        forgot.type(R.id.editText_forgot_password_email, "cook@example.com")
        forgot.click(R.id.button_forgot_password_send)
        waitForDialog()
        // A deep link carrying the code the Backend issued. resolveActivity shows that the
        // manifest routes this scheme and host to ChangePasswordActivity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("drewandcole://reset-password?code=" + Backend.resetCode("cook@example.com")))
        val app = RuntimeEnvironment.getApplication()
        assertEquals(ChangePasswordActivity::class.java.name, link.resolveActivity(app.packageManager).className)
        // Opened from the link, the same screen sets the password from the code; the login with
        // secret3 below proves it.
        val reset = Robolectric.buildActivity(ChangePasswordActivity::class.java, link).setup().get()
        reset.type(R.id.editText_change_password, "secret3")
        reset.type(R.id.editText_change_password_confirm, "secret3")
        reset.click(R.id.button_change_password_save)
        waitFor { reset.isFinishing }
        assertTrue(login("cook@example.com", "secret3"))
    }

    @Test fun editDetailsUpdatesTheProfile() {
        signIn("cook@example.com")
        val details = Robolectric.buildActivity(EditDetailsActivity::class.java).setup().get()
        assertEquals("cook@example.com", details.findViewById<EditText>(R.id.editText_edit_details_email).text.toString())
        details.type(R.id.editText_edit_details_name, "Ann Cook")
        details.type(R.id.editText_edit_details_email, "ann@example.com")
        details.click(R.id.button_edit_details_save)
        waitFor { details.isFinishing }
        // Name and email are blanked locally, so any values seen later can only come from the
        // fetch. That proves the save reached the Backend profile.
        users.save(users.current!!.apply { name = null; email = "" })
        StandAloneContext.get(ProfileController::class.java).fetch()
        waitFor { users.current!!.email == "ann@example.com" }
        assertEquals("Ann Cook", users.current!!.name)
    }
}
