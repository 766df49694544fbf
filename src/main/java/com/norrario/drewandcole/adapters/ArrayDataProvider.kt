/*
 * Backs a RecyclerView with an in-memory list and hands view-holder creation and binding to a
 * ListViewDataSource. Each bind runs the data source's reuse step and then its extra configuration
 * hook for the item at that position. Selection calls only change selectedItems; deselectAll and
 * reconfigure then call notifyDataSetChanged so that visible holders rebind.
 */
package com.norrario.drewandcole.adapters

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norrario.drewandcole.views.DataViewHolder

class ArrayDataProvider<T , U: DataViewHolder<T>>(
    val context: Context,
    private val dataSource: ListViewDataSource<T, U>,
    var list: ArrayList<T> = arrayListOf()
) : RecyclerView.Adapter<U>() {


    /**
     * Kept apart from list, so replacing list through reconfigure leaves selections as they were;
     * add does no duplicate check.
     */
    val selectedItems: ArrayList<T> = arrayListOf()


    override fun onBindViewHolder(dataViewHolder: U, position: Int) {
        dataSource.prepareCellForReuse(dataViewHolder, list[position])
        dataSource.additionalConfiguration(dataViewHolder, list[position])

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): U {
        return dataSource.prepareCellForUse(viewGroup)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun notifySelected(item: T) {
        selectedItems.add(item)
    }

    fun notifyDeselect(item: T) {
        selectedItems.remove(item)
    }


    /**
     * If except is at index 0, every other selected item is deselected; otherwise only the list's
     * first element is, e.g. with list [a, b, c] and except = b, only a is removed.
     */
    fun deselectAll(except: T) {
        val items = when (list.indexOf(except) == 0) {
            true -> selectedItems.filter { it != except }
            false -> listOf(list.first())
        }

        items.forEach {
            notifyDeselect(it)
        }

        notifyDataSetChanged()
    }

    fun reconfigure(data: List<T>) {
        list = ArrayList(data)
        notifyDataSetChanged()
    }
}
