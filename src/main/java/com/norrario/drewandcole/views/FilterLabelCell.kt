/*
 * Shows a chosen filter's name as a label with a close button, and onClose routes that button's
 * click to the callback last assigned.
 */
package com.norrario.drewandcole.views

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.norrario.drewandcole.R
import com.norrario.drewandcole.interfaces.CellConfigurable
import com.norrario.drewandcole.viewmodels.FilterViewModel

import org.jetbrains.anko.sdk27.coroutines.onClick

class FilterLabelCell(view: View) : DataViewHolder<FilterViewModel>(view), CellConfigurable<FilterViewModel> {

    // Setting binds the close button's click handler; the stored value is not replaced.
    var onClose: () -> Unit = {}
        set(value) = view.findViewById<ImageButton>(R.id.button_cell_filter_close).onClick { value() }

    /**
     * Only the title is bound here; the close action stays whatever onClose was last set to until
     * it is reassigned.
     */
    override fun configure(item: FilterViewModel) {

        view.findViewById<TextView>(R.id.textView_cell_filter_title).text = item.name
    }
}
