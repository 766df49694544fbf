package com.norrario.drewandcole.extensions

import androidx.recyclerview.widget.LinearLayoutManager

val LinearLayoutManager.allVisiblePositions: List<Int>
    get() {
        // Both ends are inclusive: first 3 and last 6 give [3, 4, 5, 6]; no visible item (-1) gives [].
        return findFirstVisibleItemPosition().rangeTo(findLastVisibleItemPosition()).filter { it >= 0 }
    }
