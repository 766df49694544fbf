/*
 * Contract for adapter items that expose an integer id.
 */
package com.norrario.drewandcole.interfaces

interface AdapterItem {
    val id: Int
}
