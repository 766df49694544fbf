/*
 * Shows one method step: configure writes the step text, and stepNumber writes the step's padded
 * number.
 */
package com.norrario.drewandcole.views

import android.view.View
import android.widget.TextView

import com.norrario.drewandcole.R
import com.norrario.drewandcole.interfaces.CellConfigurable

class MethodCell(view: View) : DataViewHolder<String>(view), CellConfigurable<String> {

    // Takes a zero-based index and shows the one-based step, zero-padded to two digits.
    var stepNumber = 0
        set(value) {

            // The stored value becomes one-based, so after setting 4, reading gives 5; setting 8
            // shows "09" and setting 9 shows "10".
            field = value + 1

            view.findViewById<TextView>(R.id.textView_cell_method_step_number).text = if (field < 10) "0$field" else field.toString()
        }

    override fun configure(item: String) {

        view.findViewById<TextView>(R.id.textView_cell_method_step).text = item
    }
}
