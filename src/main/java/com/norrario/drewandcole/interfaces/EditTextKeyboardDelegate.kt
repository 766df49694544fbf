/*
 * Callbacks for when the keyboard shows for, or is dismissed from, a KeyboardEditText.
 */
package com.norrario.drewandcole.interfaces

import com.norrario.drewandcole.views.KeyboardEditText

interface EditTextKeyboardDelegate {
    fun onKeyboardShow(editText: KeyboardEditText)
    fun onKeyboardDismiss(editText: KeyboardEditText)
}
