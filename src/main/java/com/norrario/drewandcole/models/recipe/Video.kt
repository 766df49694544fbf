/*
 * A recipe video's thumbnail and URL, Serializable so a serialized Recipe can contain it.
 */
package com.norrario.drewandcole.models.recipe

import java.io.Serializable

data class Video(
    val thumbnail: String,
    val url: String
) : Serializable
