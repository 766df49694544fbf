// Stand-in for the Kotlin Android Extensions' synthetic view properties of activity_recipe_detail (the plugin
// is gone from current Kotlin): each property is a findViewById on its id.
package kotlinx.android.synthetic.main.activity_recipe_detail

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.norrario.drewandcole.R

/**
 * Each getter here calls findViewById on every read, whereas the Kotlin Android Extensions plugin
 * keeps found views in a per-activity cache and looks up each id only once.
 */
val Activity.button_recipe_detail_invisible_back: Button get() = findViewById(R.id.button_recipe_detail_invisible_back)
val Activity.button_recipe_detail_like: ImageButton get() = findViewById(R.id.button_recipe_detail_like)
val Activity.button_recipe_detail_method_close: ImageButton get() = findViewById(R.id.button_recipe_detail_method_close)
val Activity.button_recipe_detail_share: ImageButton get() = findViewById(R.id.button_recipe_detail_share)
val Activity.button_recipe_detail_tab_ingredients: Button get() = findViewById(R.id.button_recipe_detail_tab_ingredients)
val Activity.button_recipe_detail_tab_method: Button get() = findViewById(R.id.button_recipe_detail_tab_method)
val Activity.button_recipe_detail_video_play: ImageButton get() = findViewById(R.id.button_recipe_detail_video_play)
val Activity.button_recipe_detail_visible_back: Button get() = findViewById(R.id.button_recipe_detail_visible_back)
val Activity.button_recipe_detail_visible_next: Button get() = findViewById(R.id.button_recipe_detail_visible_next)
val Activity.imageView_recipe_detail_image: SimpleDraweeView get() = findViewById(R.id.imageView_recipe_detail_image)
val Activity.imageView_recipe_detail_product_image: SimpleDraweeView get() = findViewById(R.id.imageView_recipe_detail_product_image)
val Activity.layout_featured_product: View get() = findViewById(R.id.layout_featured_product)
val Activity.layout_recipe_detail_method: View get() = findViewById(R.id.layout_recipe_detail_method)
val Activity.layout_recipe_detail_method_navigation: View get() = findViewById(R.id.layout_recipe_detail_method_navigation)
val Activity.layout_recipe_detail_start_method: View get() = findViewById(R.id.layout_recipe_detail_start_method)
val Activity.recyclerView_recipe_detail: RecyclerView get() = findViewById(R.id.recyclerView_recipe_detail)
val Activity.scrollView_recipe_detail_ingredient: NestedScrollView get() = findViewById(R.id.scrollView_recipe_detail_ingredient)
val Activity.textView_recipe_detail_capacity: TextView get() = findViewById(R.id.textView_recipe_detail_capacity)
val Activity.textView_recipe_detail_cook_time: TextView get() = findViewById(R.id.textView_recipe_detail_cook_time)
val Activity.textView_recipe_detail_description: TextView get() = findViewById(R.id.textView_recipe_detail_description)
val Activity.textView_recipe_detail_ingredient_list: TextView get() = findViewById(R.id.textView_recipe_detail_ingredient_list)
val Activity.textView_recipe_detail_ingredients_title: TextView get() = findViewById(R.id.textView_recipe_detail_ingredients_title)
val Activity.textView_recipe_detail_likes: TextView get() = findViewById(R.id.textView_recipe_detail_likes)
val Activity.textView_recipe_detail_method_title: TextView get() = findViewById(R.id.textView_recipe_detail_method_title)
val Activity.textView_recipe_detail_prep_time: TextView get() = findViewById(R.id.textView_recipe_detail_prep_time)
val Activity.textView_recipe_detail_product_description: TextView get() = findViewById(R.id.textView_recipe_detail_product_description)
val Activity.textView_recipe_detail_product_title: TextView get() = findViewById(R.id.textView_recipe_detail_product_title)
val Activity.textView_recipe_detail_serving: TextView get() = findViewById(R.id.textView_recipe_detail_serving)
