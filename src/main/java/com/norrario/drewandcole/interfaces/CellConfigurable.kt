package com.norrario.drewandcole.interfaces

import android.view.View
import com.norrario.drewandcole.views.DataViewHolder

// Classes should implement this to accept dynamic data objects and map them to layout cells
// and do any mandatory layout configuration that is independent of the content itself

interface CellConfigurable<T> {
    /**
     * init wraps the inflated view in a holder, and configure then fills in the content.
     */
    fun init(view: View): DataViewHolder<T>
    fun configure(item: T)
}
