/*
 * Reports to at most one delegate, held in a nullable field, so events before
 * setEditTextKeyboardDelegate are dropped. Losing focus reports nothing; only gaining it does.
 */
package com.norrario.drewandcole.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import com.norrario.drewandcole.interfaces.EditTextKeyboardDelegate

/**
 * Tells its delegate when the keyboard shows (the field takes focus) and when it is dismissed
 * (back key or the done action).
 */
class KeyboardEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    private var delegate: EditTextKeyboardDelegate? = null

    fun setEditTextKeyboardDelegate(delegate: EditTextKeyboardDelegate) {
        this.delegate = delegate
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused) delegate?.onKeyboardShow(this)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up half of a back press reports, so one press gives one dismissal. The
        // event still goes on to super, so the key is not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) delegate?.onKeyboardDismiss(this)
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onEditorAction(actionCode: Int) {
        super.onEditorAction(actionCode)
        // Other editor actions, such as next or go, report nothing.
        if (actionCode == EditorInfo.IME_ACTION_DONE) delegate?.onKeyboardDismiss(this)
    }
}
