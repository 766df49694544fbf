/*
 * Loads a blurred image into a Fresco view from either a URI or a resource id, attaching a blur
 * postprocessor to the request.
 */
package com.norrario.drewandcole.extensions

import android.content.Context
import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder

fun SimpleDraweeView.setBlurImage(image: Uri? = null, resource: Int? = null, radius: Int = 25, context: Context) {
    // A URI takes precedence over a resource id; with neither, the controller is built with no
    // image request.
    val request: ImageRequestBuilder? = if (image != null) {
        ImageRequestBuilder.newBuilderWithSource(image)
    } else if (resource != null) {
        ImageRequestBuilder.newBuilderWithResourceId(resource)
    } else {
        null
    }
    // Passing the old controller lets Fresco reuse it.
    this.controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request?.apply {
                postprocessor = BlurPostProcessor(radius, context)
            }?.build())
            .setOldController(controller)
            .build()
}
