package com.norrario.drewandcole.extensions

import androidx.recyclerview.widget.LinearLayoutManager

val LinearLayoutManager.allVisiblePositions: List<Int>
    get() {
        // Both ends are inclusive: first 3 and last 6 give [3, 4, 5, 6].
        return findFirstVisibleItemPosition().rangeTo(findLastVisibleItemPosition()).toList()
    }
