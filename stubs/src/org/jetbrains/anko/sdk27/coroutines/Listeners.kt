// Stand-in for Anko's sdk27 listener helpers (not served by any registry): each sets the
// platform listener and calls the handler on the main thread.
package org.jetbrains.anko.sdk27.coroutines

import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton

fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { handler(it) }

fun CompoundButton.onCheckedChange(handler: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) =
    setOnCheckedChangeListener { buttonView, isChecked -> handler(buttonView, isChecked) }

fun View.onFocusChange(handler: (v: View, hasFocus: Boolean) -> Unit) =
    setOnFocusChangeListener { v, hasFocus -> handler(v, hasFocus) }

fun View.onKey(returnValue: Boolean = false, handler: (v: View?, keyCode: Int, event: KeyEvent?) -> Unit) =
    setOnKeyListener { v, keyCode, event -> handler(v, keyCode, event); returnValue }
