/*
 * Share targets, each with an optional app package that narrows a share intent, a request code,
 * and for Instagram alone a completion result code. valueOf(Int) reverses requestCode.
 */
package com.norrario.drewandcole.enums

import com.norrario.drewandcole.REQUEST_SHARE_CAMERAROLL
import com.norrario.drewandcole.REQUEST_SHARE_COMPLETE_INSTAGRAM
import com.norrario.drewandcole.REQUEST_SHARE_FACEBOOK
import com.norrario.drewandcole.REQUEST_SHARE_INSTAGRAM
import com.norrario.drewandcole.REQUEST_SHARE_OTHER

enum class SharingPlatform(val application: String? = null) {

    FACEBOOK,
    /**
     * Only Instagram names a package; the others keep null, which leaves share intents open to any
     * app.
     */
    INSTAGRAM("com.instagram.android"),
    CAMERAROLL,
    OTHER;

    /**
     * The codes must stay distinct and match valueOf below.
     */
    val requestCode: Int get() = when (this) {

        FACEBOOK -> REQUEST_SHARE_FACEBOOK
        INSTAGRAM -> REQUEST_SHARE_INSTAGRAM
        OTHER -> REQUEST_SHARE_OTHER
        CAMERAROLL -> REQUEST_SHARE_CAMERAROLL
    }

    val resultCode: Int? get() = when (this) {

        INSTAGRAM -> REQUEST_SHARE_COMPLETE_INSTAGRAM
        else -> null
    }

    companion object {

        /**
         * Overloads the built-in String valueOf; an unmapped code gives null instead of throwing.
         */
        fun valueOf(code: Int): SharingPlatform? = when (code) {

            REQUEST_SHARE_FACEBOOK -> FACEBOOK
            REQUEST_SHARE_INSTAGRAM -> INSTAGRAM
            REQUEST_SHARE_OTHER -> OTHER
            REQUEST_SHARE_CAMERAROLL -> CAMERAROLL
            else -> null
        }
    }
}
