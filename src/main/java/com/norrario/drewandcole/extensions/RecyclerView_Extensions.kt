/*
 * Runs the given block with the RecyclerView as its receiver.
 */
package com.norrario.drewandcole.extensions

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.updateLayout(invocation: RecyclerView.() -> Unit) {
    invocation(this)
}
