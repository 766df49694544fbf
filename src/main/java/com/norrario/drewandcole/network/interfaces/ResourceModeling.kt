/*
 * Describes a loadable resource: its request, optional key path and model class.
 */
package com.norrario.drewandcole.network.interfaces

import com.norrario.drewandcole.network.NetworkRequest

interface ResourceModeling<T> {
    val request: NetworkRequest
    val keyPath: String?
    val model: Class<T>
}
