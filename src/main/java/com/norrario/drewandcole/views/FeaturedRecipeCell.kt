/*
 * Binds a recipe view model into a featured cell by loading its thumbnail into a Fresco image view
 * and writing its name into the title text.
 */
package com.norrario.drewandcole.views

import android.view.View
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.norrario.drewandcole.R
import com.norrario.drewandcole.interfaces.CellConfigurable
import com.norrario.drewandcole.viewmodels.RecipeViewModel

class FeaturedRecipeCell(view: View) : DataViewHolder<RecipeViewModel>(view), CellConfigurable<RecipeViewModel> {

    override fun configure(item: RecipeViewModel) {

        view.apply {

            // The layout must contain both ids, because these lookups are used as non-null and a
            // missing view throws.
            findViewById<SimpleDraweeView>(R.id.imageView_cell_feature).setImageURI(item.thumbnail)

            findViewById<TextView>(R.id.textView_cell_feature_title).apply {

                text = item.name
            }
        }
    }
}
