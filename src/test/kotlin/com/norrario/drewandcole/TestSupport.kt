package com.norrario.drewandcole

import org.robolectric.shadows.ShadowLooper

/**
 * Lets the main looper run, with the background work it waits on (requests, the cache), until
 * the condition holds.
 */
fun waitFor(timeoutMillis: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("Condition not met in $timeoutMillis ms")
        Thread.sleep(10)
    }
}
