/*
 * Renders a filter option as a button whose text is the filter name, with isSelected reading and
 * writing the button's own selected state.
 */
package com.norrario.drewandcole.views

import android.view.View
import android.widget.Button

import com.norrario.drewandcole.R
import com.norrario.drewandcole.interfaces.CellConfigurable
import com.norrario.drewandcole.viewmodels.FilterViewModel

class FilterOptionCell(view: View) : DataViewHolder<FilterViewModel>(view), CellConfigurable<FilterViewModel> {

    /**
     * There is no backing field, so the state lives on the button, and configure does not reset it
     * when the holder is rebound.
     */
    var isSelected: Boolean
        get() = view.findViewById<Button>(R.id.button_cell_filter_option).isSelected
        set(value) {

            view.findViewById<Button>(R.id.button_cell_filter_option).isSelected = value
        }

    override fun configure(item: FilterViewModel) {

        view.findViewById<Button>(R.id.button_cell_filter_option).text = item.name
    }
}
