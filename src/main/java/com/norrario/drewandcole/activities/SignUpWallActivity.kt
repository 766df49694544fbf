/*
 * Puts an action behind an account prompt where the user can close, log in or sign up.
 * LoginActivity and SignUpActivity are both started with REQUEST_LIKE_RECIPE. An OK result from
 * either one ends this wall through finishWithResultOk, so the caller sees success too. Any other
 * result leaves the wall open.
 */
package com.norrario.drewandcole.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.norrario.drewandcole.R
import com.norrario.drewandcole.REQUEST_LIKE_RECIPE
import com.norrario.drewandcole.activities.account.LoginActivity
import com.norrario.drewandcole.activities.account.SignUpActivity
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.extensions.finishWithResultOk
import com.norrario.drewandcole.extensions.getSerializable
import com.norrario.drewandcole.models.recipe.Recipe

import org.jetbrains.anko.startActivityForResult

class SignUpWallActivity : AppCompatActivity() {
    /**
     * Read from the launching intent on each access; null when no recipe extra was supplied.
     */
    val recipe: Recipe?
        get() = intent.getSerializable(SerializableKey.RECIPE) as Recipe?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_wall)
    }

    /**
     * Click handlers receive the clicked View. Closing finishes without setting a result, so the
     * caller gets Android's default cancelled result.
     */
    fun onClose(view: View) {
        finish()
    }

    fun onLogin(view: View) {
        startActivityForResult<LoginActivity>(REQUEST_LIKE_RECIPE)
    }

    fun onSignUp(view: View) {
        startActivityForResult<SignUpActivity>(REQUEST_LIKE_RECIPE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Login and sign-up share this request code, so success from either one passes this check.
        if (requestCode == REQUEST_LIKE_RECIPE && resultCode == Activity.RESULT_OK) {
            finishWithResultOk()
        }
    }
}
