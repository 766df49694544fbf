/*
 * Shows or hides a progress bar through the View isHidden extension.
 */
package com.norrario.drewandcole.extensions

import android.widget.ProgressBar

fun ProgressBar.start() {
    this.isHidden = false
}

fun ProgressBar.stop() {
    this.isHidden = true
}
