/*
 * Shows the screen that follows a finished recipe, with a camera prompt, a featured product and a
 * horizontal row of related recipes. onCreate builds the list adapter and then asks
 * RecipeController for recipes related to the intent's recipe, filling the list when they arrive.
 * The activity registers as a controller delegate in onResume and unregisters in onStop, so a
 * failed like opens a login prompt whose result returns through onActivityResult. A captured photo
 * is passed to SharePhotoActivity, and when that screen or the back button succeeds, this activity
 * finishes with RESULT_OK.
 */
package com.norrario.drewandcole.activities.share

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.norrario.drewandcole.R
import com.norrario.drewandcole.REQUEST_BACK_TO_RECIPES
import com.norrario.drewandcole.REQUEST_IMAGE_CAPTURE
import com.norrario.drewandcole.REQUEST_LIKE_RECIPE
import com.norrario.drewandcole.activities.recipes.RecipeDetailActivity
import com.norrario.drewandcole.adapters.ArrayDataProvider
import com.norrario.drewandcole.adapters.ListViewDataSource
import com.norrario.drewandcole.analytics.AnalyticsService
import com.norrario.drewandcole.analytics.Event
import com.norrario.drewandcole.analytics.ScreenView
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.extensions.getSerializable
import com.norrario.drewandcole.extensions.lockOrientationIfNeeded
import com.norrario.drewandcole.extensions.presentPromptLogin
import com.norrario.drewandcole.extensions.setBlurImage
import com.norrario.drewandcole.extensions.isHidden
import com.norrario.drewandcole.interfaces.DataSourceDelegate
import com.norrario.drewandcole.interfaces.FeaturedProductPresenting
import com.norrario.drewandcole.interfaces.presentFeaturedProductDetails
import com.norrario.drewandcole.interfaces.RecipeControllerDelegate
import com.norrario.drewandcole.interfaces.setupFeaturedProduct
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.services.FeaturedProductService
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.utils.CameraManager
import com.norrario.drewandcole.viewmodels.RecipeViewModel
import com.norrario.drewandcole.views.RecipeCell
import com.norrario.drewandcole.views.SpacesItemDecoration
import org.jetbrains.anko.intentFor
import org.koin.android.ext.android.inject

class ShareActivity : AppCompatActivity(), FeaturedProductPresenting, RecipeControllerDelegate {

    private lateinit var dataSource: ListViewDataSource<RecipeViewModel, RecipeCell>
    private lateinit var dataProvider: ArrayDataProvider<RecipeViewModel, RecipeCell>

    private val recipeController: RecipeController by inject()
    val userService: UserService by inject()

    private val featuredProductService: FeaturedProductService by inject()
    /**
     * Lazy, so the service is read once, on first access, and the same product is kept for this
     * activity instance.
     */
    override val featuredProduct by lazy { featuredProductService.featuredProduct }
    /**
     * These getters call findViewById on every access, so they only return the views after
     * setContentView has run in onCreate.
     */
    override val featuredProductView: View
        get() = findViewById<LinearLayout>(R.id.layout_share_featured_product)
    override val featuredProductTitleLabel: TextView
        get() = findViewById<TextView>(R.id.textView_share_product_title)
    override val featuredProductImageView: SimpleDraweeView
        get() = findViewById<SimpleDraweeView>(R.id.imageView_share_product_image)
    override val featuredProductDescriptionLabel: TextView
        get() = findViewById<TextView>(R.id.textView_share_product_description)

    private val analyticsService: AnalyticsService by inject()

    private val cameraManager by lazy { CameraManager(this, "com.norrario.drewandcole.fileprovider") }

    /**
     * Re-read from the intent on every access; the non-null cast requires the launching intent to
     * carry a Recipe under SerializableKey.RECIPE.
     */
    val recipe: Recipe
        get() = intent.getSerializable(SerializableKey.RECIPE) as Recipe

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        lockOrientationIfNeeded()

        findViewById<SimpleDraweeView>(R.id.imageView_share_placeholder)
            .setBlurImage(resource = R.drawable.img_camera_placeholder, context = this)

        // The adapter must exist before getRelated runs, because the callback uses the lateinit
        // dataProvider.
        setupRecipesAdapter()
        setupFeaturedProduct()

        recipeController.getRelated(recipe) {
            dataProvider.reconfigure(it.map { RecipeViewModel(it) })

            // The animation changes no properties and serves only as a 500 ms delay. Its end
            // action hides the related section when the returned list is empty; `it` there is the
            // callback's list, because the Runnable has no parameter.
            findViewById<LinearLayout>(R.id.layout_share_related_recipe).animate()
                .setDuration(500)
                .withEndAction {
                    findViewById<LinearLayout>(R.id.layout_share_related_recipe).isHidden = it.isEmpty()
                }.start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onStop, so like failures reach this screen only while it is
        // in the foreground.
        recipeController.delegate.add(this)

        // The shared screen-view value gets the current recipe's title before it is reported.
        ScreenView.RECIPE_COMPLETE.apply {
            title = recipe.title
        }.let { analyticsService.setScreenName(this, it) }
    }

    override fun onStop() {
        super.onStop()
        recipeController.delegate.remove(this)
    }

    private fun setupRecipesAdapter() {

        dataSource = ListViewDataSource(object : DataSourceDelegate<RecipeViewModel, RecipeCell> {
            override fun onCreateItem(view: ViewGroup): RecipeCell {
                return RecipeCell(LayoutInflater.from(this@ShareActivity).inflate(R.layout.cell_recipe, view, false))
            }

            override fun didSelectItem(item: RecipeViewModel, cell: RecipeCell) {
                // CLEAR_TOP means that if RecipeDetailActivity is already in the back stack, every
                // activity above it, this one included, is closed and that instance is reused.
                val intent = this@ShareActivity.intentFor<RecipeDetailActivity>(SerializableKey.RECIPE.name to item.recipe)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                this@ShareActivity.startActivity(intent)
                // slot_position is 1-based, so a tap on the third cell (adapterPosition 2) logs 3.
                this@ShareActivity.analyticsService.logEvent(Event.RELATED_RECIPE, bundleOf(
                    "list" to "You may also like",
                    "screen" to "Well done",
                    "slot_position" to cell.adapterPosition + 1
                ))
            }
        },
            { cell, item ->
                cell.liked = userService.likedRecipes.contains(item.id)
                // Each bind sets the liked state from the user's stored likes and replaces the
                // click listener. The button's selected state then follows the value returned by
                // like.
                cell.likeButton.setOnClickListener {
                    cell.likeButton.isSelected = recipeController.like(item.recipe)
                }
            })

        dataProvider = ArrayDataProvider(this, dataSource)

        findViewById<RecyclerView>(R.id.recyclerView_recipes).adapter = dataProvider
        findViewById<RecyclerView>(R.id.recyclerView_recipes).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerView_recipes).addItemDecoration(SpacesItemDecoration(38))
    }

    private fun dismiss() {
        // Both onBack and a successful SharePhotoActivity result leave through here, so the caller
        // receives RESULT_OK in either case.
        setResult(RESULT_OK)
        finish()
    }

    fun onCapture(view: View) {
        // The photo taken here is read back from cameraManager.image once the capture result
        // reaches onActivityResult.
        cameraManager.start()
        analyticsService.logEvent(Event.PICTURE_TAKEN, bundleOf("recipe_name" to recipe.title))
    }

    fun onFeaturedProduct(view: View) = presentFeaturedProductDetails(this)

    fun onBack(view: View) {
        dismiss()
        analyticsService.logEvent(Event.BACK_TO_RECIPE, bundleOf("screen" to "Well done"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On a camera result the captured image and the recipe go to SharePhotoActivity under
        // REQUEST_BACK_TO_RECIPES, which is matched below.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            startActivityForResult(intentFor<SharePhotoActivity>(
                SerializableKey.IMAGE.name to cameraManager.image,
                SerializableKey.RECIPE.name to recipe
            ), REQUEST_BACK_TO_RECIPES)
        }
        else if (requestCode == REQUEST_BACK_TO_RECIPES && resultCode == RESULT_OK) {
            // A RESULT_OK from SharePhotoActivity passes through this screen, which also finishes
            // with RESULT_OK.
            dismiss()
        }
        // Returning from the login prompt: retry liking the recipe
        else if (requestCode == REQUEST_LIKE_RECIPE && resultCode == RESULT_OK) {
            // If no data or no recipe comes back, nothing happens and the like is not retried.
            if (data != null) {
                val recipe = data.getSerializable(SerializableKey.RECIPE) as Recipe?
                recipe?.let {
                    // On success the whole list is refreshed, so every cell re-reads its liked
                    // state from userService during binding.
                    recipeController.like(it) { dataProvider.notifyDataSetChanged() }
                }
            }
        }
    }

    /**
     * The recipe is passed to the login prompt so it returns in the result data under
     * REQUEST_LIKE_RECIPE, where the like is retried.
     */
    override fun recipeController(didFailToLike: Recipe) = presentPromptLogin(REQUEST_LIKE_RECIPE, didFailToLike)
    /**
     * The list and count callbacks are not used by this screen.
     */
    override fun recipeController(recipes: List<Recipe>, page: Int) {}
    override fun recipeController(numberOfRecipes: Int) {}
}
