package com.norrario.drewandcole.interfaces

// Classes should implement this to be declared as data sources to provide content to a collection view and communicate item selection
interface CellSourcing<T, U> {
    val delegate: DataSourceDelegate<T, U>
    /**
     * Extra per-cell setup, taking the cell (U) first and the item (T) second.
     */
    val additionalConfiguration: (U, T) -> Unit
}
