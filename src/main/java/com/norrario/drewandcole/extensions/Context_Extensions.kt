/*
 * Context helpers for opening SignUpWallActivity with an optional recipe and for detecting large
 * screens.
 */
package com.norrario.drewandcole.extensions

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.core.app.ActivityCompat
import com.norrario.drewandcole.activities.SignUpWallActivity
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.models.recipe.Recipe
import org.jetbrains.anko.intentFor

fun Context.presentPromptLogin(requestCode: Int? = null, recipe: Recipe? = null) {
    val intent = intentFor<SignUpWallActivity>(SerializableKey.RECIPE.name to recipe)

    // With a request code the context must be an Activity, since it is cast; the result then
    // returns to it.
    if (requestCode != null) {
        ActivityCompat.startActivityForResult(
            this as Activity,
            intent,
            requestCode,
            null
        )
    } else {
        this.startActivity(intent)
    }
}

/**
 * Masks the size bits and then compares, so both large and xlarge layouts count as tablets.
 */
val Context.isTablet: Boolean get() = this.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
