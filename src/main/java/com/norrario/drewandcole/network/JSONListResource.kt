/*
 * Describes a list resource: its request, model class and JSON key path, defaulting to "results".
 */
package com.norrario.drewandcole.network

import com.norrario.drewandcole.network.interfaces.ResourceModeling

class JSONListResource<T>(
    override val request: NetworkRequest,
    override val model: Class<T>,
    override val keyPath: String = "results"
): ResourceModeling<T>
