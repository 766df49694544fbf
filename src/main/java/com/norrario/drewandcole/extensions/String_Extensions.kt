/*
 * Helpers to pull a YouTube id from a link, parse HTML, hex-encode a SHA-512 digest, and strip
 * letters and whitespace.
 */
package com.norrario.drewandcole.extensions

import android.os.Build
import android.text.Html
import android.text.Spanned
import java.security.MessageDigest
import java.util.regex.Pattern

val String.extractedYouTubeID: String?
    get() {
        val youTubePattern = Pattern.compile("/.*(?:youtu.be\\/|v\\/|u/\\w/|embed\\/|watch\\?.*&?v=)")
        val matcher = youTubePattern.matcher(this)
        if (matcher.find()) {
            return substring(matcher.end(), matcher.end() + 11)
        }
        return null
    }

val String.extractedHtml: Spanned
    get() {
        if (Build.VERSION.SDK_INT >= 24) { // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            // we are using this flag to give a consistent behaviour
            return Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            return Html.fromHtml(this)
        }
    }

val String.hash: String
    get() {
        val bytes = MessageDigest.getInstance("SHA-512").digest(this.toByteArray())
        val result = StringBuilder(bytes.size * 2)
        bytes.forEach {
            val i = it.toInt()
            // Each byte gives two uppercase hex digits, high nibble first, so the 64-byte digest
            // becomes 128 characters; byte -1 masks to 15 and 15, giving "FF".
            result.append("0123456789ABCDEF"[i shr 4 and 0x0f])
            result.append("0123456789ABCDEF"[i and 0x0f])
        }
        return result.toString()
    }

val String.trimCharacters: String
    get() {
        // "12 kg" becomes "12".
        return this.replace("[a-zA-Z\\s]".toRegex(), "")
    }
