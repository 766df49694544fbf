/*
 * A flexbox layout manager that aligns items to the start of each line and never scrolls
 * vertically.
 */
package com.norrario.drewandcole.utils

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayoutManager

class FilterLayoutManager(context: Context, recyclerView: RecyclerView) :
    FlexboxLayoutManager(context) {
    init {
        alignItems = AlignItems.FLEX_START
    }

    /**
     * false stops vertical scrolling.
     */
    override fun canScrollVertically(): Boolean {
        return false
    }
}
