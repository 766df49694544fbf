/*
 * Gives a generic RecyclerView holder that keeps its item view; each cell subclass overrides
 * configure to bind one item type.
 */
package com.norrario.drewandcole.views

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.norrario.drewandcole.interfaces.CellConfigurable

open class DataViewHolder<T>(var view: View): RecyclerView.ViewHolder(view), CellConfigurable<T> {

    // Not supported on the base holder; always throws.
    override fun init(view: View): DataViewHolder<T> {

        return null!!
    }

    /**
     * Binds nothing here, so a holder that does not override it leaves its view unchanged.
     */
    override fun configure(item: T) = Unit
}
