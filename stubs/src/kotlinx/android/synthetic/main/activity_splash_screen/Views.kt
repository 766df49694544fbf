// Stand-in for the Kotlin Android Extensions' synthetic view properties of activity_splash_screen (the plugin
// is gone from current Kotlin): each property is a findViewById on its id.
package kotlinx.android.synthetic.main.activity_splash_screen

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.norrario.drewandcole.R

val Activity.textView_greeting: TextView get() = findViewById(R.id.textView_greeting)
val Activity.imageView_splash: ImageView get() = findViewById(R.id.imageView_splash)
val Activity.button_start: Button get() = findViewById(R.id.button_start)
