/*
 * Lets a screen show a recipe's featured product by exposing its views as properties.
 * setupFeaturedProduct fills the title, image and description from featuredProduct, or hides the
 * whole view when it is null. presentFeaturedProductDetails opens the product's URL in
 * WebViewActivity.
 */
package com.norrario.drewandcole.interfaces

import android.content.Context
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.norrario.drewandcole.WebViewActivity
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.extensions.isHidden
import com.norrario.drewandcole.models.recipe.Product
import org.jetbrains.anko.intentFor

interface FeaturedProductPresenting {
    val featuredProduct: Product? // Recipe featured product should be nullified to be hidden
    val featuredProductTitleLabel: TextView
    val featuredProductDescriptionLabel: TextView
    val featuredProductImageView: SimpleDraweeView
    val featuredProductView: View
}

fun FeaturedProductPresenting.setupFeaturedProduct() {

    if (featuredProduct != null) {
        featuredProductTitleLabel.text = featuredProduct?.name
        featuredProductImageView.setImageURI(featuredProduct?.image)
        featuredProductDescriptionLabel.text = featuredProduct?.title
    } else {
        // The view is only ever hidden here; nothing shows it again if a product is set later.
        featuredProductView.isHidden = true
    }
}

fun FeaturedProductPresenting.presentFeaturedProductDetails(context: Context) {
    if (featuredProduct != null) {
        // The URL is passed under the URL key's enum name, and a null product opens nothing.
        context.startActivity(context.intentFor<WebViewActivity>(SerializableKey.URL.name to featuredProduct!!.url))
    }
}
