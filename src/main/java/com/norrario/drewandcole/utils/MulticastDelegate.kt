/*
 * Keeps a list of distinct delegates and runs one call on each.
 */
package com.norrario.drewandcole.utils

class MulticastDelegate<T> {
    private val delegates = ArrayList<T>()

    fun add(delegate: T) {
        // equals decides duplicates.
        if (!delegates.contains(delegate)) {
            delegates.add(delegate)
        }
    }

    fun remove(delegate: T) {
        delegates.remove(delegate)
    }

    operator fun invoke(invocation: (T) -> Unit) {
        for (delegate in delegates) {
            invocation(delegate)
        }
    }
}
