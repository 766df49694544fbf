package com.norrario.drewandcole.enums

enum class SharingPlatform(val application: String? = null) {

    FACEBOOK,
    INSTAGRAM("com.instagram.android"),
    CAMERAROLL,
    OTHER;

    /**
     * Codes 103–106 must stay distinct and match valueOf below.
     */
    val requestCode: Int get() = when (this) {

        FACEBOOK -> 103
        INSTAGRAM -> 104
        OTHER -> 105
        CAMERAROLL -> 106
    }

    val resultCode: Int? get() = when (this) {

        INSTAGRAM -> 107
        else -> null
    }

    companion object {

        /**
         * Reverse of requestCode; unknown codes give null.
         */
        fun valueOf(code: Int): SharingPlatform? = when (code) {

            103 -> FACEBOOK
            104 -> INSTAGRAM
            105 -> OTHER
            106 -> CAMERAROLL
            else -> null
        }
    }
}
