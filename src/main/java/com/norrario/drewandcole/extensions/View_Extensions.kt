/*
 * Visibility and highlight-alpha shortcuts for any View.
 */
package com.norrario.drewandcole.extensions

import android.view.View
import com.norrario.drewandcole.R

/**
 * INVISIBLE also reads as hidden, but setting true always uses GONE.
 */
var View.isHidden
	get() = this.visibility != View.VISIBLE
	set(value) {
		this.visibility = if (value) View.GONE else View.VISIBLE
	}

var View.isHighlight
	get() = this.alpha == this.resources.getFloat(R.integer.alpha_highlight_enabled)
	set(value) {
		this.alpha = this.resources.getFloat(if (value) R.integer.alpha_highlight_enabled else R.integer.alpha_highlight_disabled)
	}
