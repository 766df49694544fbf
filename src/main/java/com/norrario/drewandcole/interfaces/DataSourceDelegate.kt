package com.norrario.drewandcole.interfaces

import android.view.ViewGroup

// Classes should implement this to handle selection in a collection view
interface DataSourceDelegate<T, U> {
    /**
     * Receives the parent ViewGroup and returns a new cell of type U.
     */
    fun onCreateItem(view: ViewGroup) : U
    fun didSelectItem(item: T, cell: U)
}
