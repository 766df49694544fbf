// Stand-in for the Kotlin Android Extensions' synthetic view properties of activity_main (the plugin
// is gone from current Kotlin): each property is a findViewById on its id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norrario.drewandcole.R

val Activity.navigation: BottomNavigationView get() = findViewById(R.id.navigation)
