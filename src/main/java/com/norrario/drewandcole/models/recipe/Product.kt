/*
 * Serializable filter item with id and name; lateinit url, title and image throw if read before
 * assignment, and capacity is set only inside this class.
 */
package com.norrario.drewandcole.models.recipe

import com.norrario.drewandcole.interfaces.FilterItem
import java.io.Serializable
import java.net.URL

data class Product(override val id: Int,
              override val name: String) : FilterItem, Serializable {

    lateinit var url: URL
    lateinit var title: String
    var capacity: String? = null
        private set
    lateinit var image: String
}
