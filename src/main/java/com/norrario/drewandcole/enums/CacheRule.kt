/*
 * Two caching modes, ALWAYS and DEFAULT, with no behaviour of their own.
 */
package com.norrario.drewandcole.enums

enum class CacheRule {

    ALWAYS, DEFAULT
}
