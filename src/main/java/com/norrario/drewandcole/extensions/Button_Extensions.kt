/*
 * Enables or disables a button and dims it to a resource-defined alpha, so the disabled state is
 * visible.
 */
package com.norrario.drewandcole.extensions

import android.widget.Button
import com.norrario.drewandcole.R

fun Button.setUserInteractionEnabled(enabled: Boolean) {
    this.isEnabled = enabled
    this.alpha = this.resources.getFloat(
        if (enabled) R.integer.alpha_button_enabled else R.integer.alpha_button_disabled
    )
}
