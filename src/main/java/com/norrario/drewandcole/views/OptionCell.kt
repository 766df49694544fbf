/*
 * Binds a filter item to a checkbox row: configure sets the label to the item name, and isSelected
 * reads the checkbox and, when set, also toggles a separate check image.
 */
package com.norrario.drewandcole.views

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import com.norrario.drewandcole.R
import com.norrario.drewandcole.extensions.isHidden
import com.norrario.drewandcole.interfaces.CellConfigurable
import com.norrario.drewandcole.interfaces.FilterItem

class OptionCell(view: View) : DataViewHolder<FilterItem>(view), CellConfigurable<FilterItem> {

    var isSelected: Boolean
        get() = view.findViewById<CheckBox>(R.id.checkBox_option).isChecked
        set(value) {

            view.findViewById<CheckBox>(R.id.checkBox_option).isChecked = value

            // The check image is visible only while selected and is kept in step with the checkbox
            // here.
            view.findViewById<ImageView>(R.id.imageView_checkBox).isHidden = !value
        }

    override fun configure(item: FilterItem) {
        // The base configure does nothing, so only the label below is bound.
        super.configure(item)

        view.findViewById<CheckBox>(R.id.checkBox_option).apply {

            text = item.name
        }
    }
}
