/*
 * Feeds a grid-style AdapterView from an item list and lets a DataSourceDelegate build each holder
 * and receive taps. getView builds a fresh holder on each call, binds the item, wires its click to
 * didSelectItem, and then runs additionalConfiguration last so that it can override the default
 * binding.
 */
package com.norrario.drewandcole.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.norrario.drewandcole.interfaces.AdapterItem
import com.norrario.drewandcole.interfaces.CellSourcing
import com.norrario.drewandcole.interfaces.DataSourceDelegate
import com.norrario.drewandcole.views.DataViewHolder

import org.jetbrains.anko.sdk27.coroutines.onClick

class GridViewAdapter<T: AdapterItem, U: DataViewHolder<T>>(
    override val delegate: DataSourceDelegate<T, U>,
    override val additionalConfiguration :(U, T) -> Unit = {_,_ -> },
    ) : BaseAdapter(), CellSourcing<T, U> {

    var items: ArrayList<T> = arrayListOf()

    // Appends rather than replaces, so calling it twice shows the data twice; reconfigure swaps in
    // a copy instead.
    fun configure(data: List<T>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun reconfigure(data: List<T>) {
        items = ArrayList(data)
        notifyDataSetChanged()
    }
    override fun getItem(position: Int): Any = items[position]
    // Row ids come from each item's id, so two items that share an id also share a row id.
    override fun getItemId(position: Int) = items[position].id.toLong()
    override fun getCount() = items.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        parent?.run {
            val holder = delegate.onCreateItem(this)
            val item = items[position]
            holder.configure(item)
            holder.view.onClick {
                delegate.didSelectItem(item, holder)
            }
            additionalConfiguration(holder, item)
            return holder.view
        }
        return convertView!!
    }

}
