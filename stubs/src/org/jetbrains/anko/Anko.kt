// Stand-in for the Anko library (not served by any registry): only the members the app calls,
// doing the same work with the platform APIs. Listeners run directly instead of in a coroutine.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import org.jetbrains.anko.internals.AnkoInternals

val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

var ImageView.imageURI: Uri?
    get() = throw UnsupportedOperationException("imageURI has no getter")
    set(value) = setImageURI(value)

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>) =
    AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(this, T::class.java, params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(AnkoInternals.createIntent(this, T::class.java, params), requestCode)
