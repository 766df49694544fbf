/*
 * Supplies ArrayDataProvider's create and bind steps and forwards holder creation and taps to a
 * DataSourceDelegate.
 */
package com.norrario.drewandcole.adapters

import android.view.ViewGroup

import com.norrario.drewandcole.interfaces.CellSourcing
import com.norrario.drewandcole.interfaces.DataSourceDelegate
import com.norrario.drewandcole.views.DataViewHolder

class ListViewDataSource<T, U : DataViewHolder<T>>(
    override val delegate: DataSourceDelegate<T, U>,
    override val additionalConfiguration: (U, T) -> Unit = { _, _ -> }

) : CellSourcing<T, U> {

    fun prepareCellForReuse(viewHolder: U, item: T) {
        viewHolder.configure(item)
        // The listener is replaced on every bind, so a recycled holder reports the item it now
        // shows rather than one from an earlier position.
        viewHolder.view.setOnClickListener {
            delegate.didSelectItem(item, viewHolder)
        }
    }

    fun prepareCellForUse(parent: ViewGroup): U {
        return delegate.onCreateItem(parent)
    }

}
