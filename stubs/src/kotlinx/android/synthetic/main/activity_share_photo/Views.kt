// Stand-in for the Kotlin Android Extensions' synthetic view properties of activity_share_photo (the plugin
// is gone from current Kotlin): each property is a findViewById on its id.
package kotlinx.android.synthetic.main.activity_share_photo

import android.app.Activity
import com.facebook.drawee.view.SimpleDraweeView
import com.norrario.drewandcole.R

val Activity.share_photo_imageView: SimpleDraweeView get() = findViewById(R.id.share_photo_imageView)
