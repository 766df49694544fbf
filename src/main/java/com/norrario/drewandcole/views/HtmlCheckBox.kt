package com.norrario.drewandcole.views

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import com.norrario.drewandcole.extensions.extractedHtml

/**
 * A check box whose text is HTML, so its links (terms, privacy) can be followed.
 */
class HtmlCheckBox(context: Context, attrs: AttributeSet? = null) : AppCompatCheckBox(context, attrs) {

    init {
        text = text.toString().extractedHtml
        movementMethod = LinkMovementMethod.getInstance()
    }
}
