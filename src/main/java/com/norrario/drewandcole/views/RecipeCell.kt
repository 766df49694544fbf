/*
 * Binds a recipe view model into a list cell that shows an image, a title and an optional
 * description. It also tracks a liked flag that is mirrored onto the like button's selected state,
 * and likeButton exposes that same button to callers.
 */
package com.norrario.drewandcole.views

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.norrario.drewandcole.R
import com.norrario.drewandcole.interfaces.CellConfigurable
import com.norrario.drewandcole.viewmodels.RecipeViewModel

import kotlin.properties.Delegates

class RecipeCell(view: View) : DataViewHolder<RecipeViewModel>(view), CellConfigurable<RecipeViewModel> {

    val likeButton: ImageButton get() = view.findViewById(R.id.imageButton_cell_recipe_liked)

    /**
     * Starts false, and every assignment runs the observer; configure does not reset it, so it
     * keeps the previous item's value unless set again.
     */
    var liked: Boolean by Delegates.observable(false) { _, _, newValue ->

        view.apply {

            findViewById<ImageButton>(R.id.imageButton_cell_recipe_liked).isSelected = newValue
        }
    }

    override fun configure(item: RecipeViewModel) {

        view.apply {

            findViewById<SimpleDraweeView>(R.id.imageView_cell_recipe).setImageURI(item.thumbnail)

            findViewById<TextView>(R.id.textView_cell_recipe_title).apply {

                text = item.name
            }

            // The safe call skips layouts without a description view; with no suitable product the
            // text becomes null, which TextView shows as empty.
            findViewById<TextView>(R.id.textView_cell_recipe_description)?.apply {

                text = item.suitableProduct?.name
            }
        }
    }
}
