/*
 * Describes a single-object resource whose JSON key path defaults to null rather than a key.
 */
package com.norrario.drewandcole.network

import com.norrario.drewandcole.network.interfaces.ResourceModeling

class JSONResource<T>(
    override val request: NetworkRequest,
    override val model: Class<T>,
    override val keyPath: String? = null
): ResourceModeling<T>
