/*
 * Holds one recipe parsed by Gson. @SerializedName maps snake_case JSON keys such as prep_time
 * onto camelCase properties. Serializable lets a whole recipe, with its Product list and optional
 * Video, go through Java serialization.
 */
package com.norrario.drewandcole.models.recipe

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only likes and steps are var, so they can be changed after parsing; likes stays a String.
 */
data class Recipe(
    val id: Int,
    val title: String,
    @SerializedName("thumbnail_square") val thumbnailSquare: String,
    val thumbnail: String,
    val image: String,
    var likes: String,
    val introduction: String,
    @SerializedName("prep_time") val prepTime: String,
    @SerializedName("cook_time") val cookTime: String,
    val serves: String,
    @SerializedName("has_video") val hasVideo: Boolean,
    @SerializedName("ingredients_content") val ingredientsContent: String,
    @SerializedName("suitable_products") val suitableProducts: List<Product>,
    var steps: List<String>,
    val video: Video? = null,
    @SerializedName("share_url") val shareURL: String
) : Serializable
