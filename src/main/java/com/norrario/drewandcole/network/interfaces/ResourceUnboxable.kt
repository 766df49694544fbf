/*
 * Declares an empty generic interface with type parameter T and no members.
 */
package com.norrario.drewandcole.network.interfaces

interface ResourceUnboxable<T>
