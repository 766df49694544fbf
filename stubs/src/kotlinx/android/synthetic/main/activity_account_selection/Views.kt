// Stand-in for the Kotlin Android Extensions' synthetic view properties of activity_account_selection (the plugin
// is gone from current Kotlin): each property is a findViewById on its id.
package kotlinx.android.synthetic.main.activity_account_selection

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrario.drewandcole.R

val Activity.textView_option_list_title: TextView get() = findViewById(R.id.textView_option_list_title)
val Activity.textView_option_list_subtitle: TextView get() = findViewById(R.id.textView_option_list_subtitle)
val Activity.recyclerView_account_option: RecyclerView get() = findViewById(R.id.recyclerView_account_option)
