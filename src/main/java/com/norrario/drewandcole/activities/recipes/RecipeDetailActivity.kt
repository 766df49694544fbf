/*
 * Shows one recipe taken from the launching intent, with an ingredients tab, a step-by-step method
 * tab, a header image that shrinks and grows with scrolling, and actions for liking, sharing,
 * playing the video and opening a featured product. onCreate reads the original header height
 * before building the two header animators, fills both tabs, and goes straight into the method
 * when the intent carries a step to resume. While the method runs, currentStep drives the
 * highlighted row, the button labels and the resume point saved in the recipe service, and
 * finishing the last step opens the share screen. The activity is registered with the recipe
 * controller from onResume until onStop, so it receives failed-like callbacks. Results from the
 * tutorial, the share screen and the login prompt come back through onActivityResult.
 */
package com.norrario.drewandcole.activities.recipes

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.youtube.player.YouTubeApiServiceUtil
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeStandalonePlayer
import com.norrario.drewandcole.R
import com.norrario.drewandcole.REQUEST_BACK_TO_RECIPES
import com.norrario.drewandcole.REQUEST_LIKE_RECIPE
import com.norrario.drewandcole.REQUEST_TUTORIAL_FINISH
import com.norrario.drewandcole.WebViewActivity
import com.norrario.drewandcole.activities.MainActivity
import com.norrario.drewandcole.activities.share.ShareActivity
import com.norrario.drewandcole.adapters.ArrayDataProvider
import com.norrario.drewandcole.adapters.ListViewDataSource
import com.norrario.drewandcole.analytics.AnalyticsService
import com.norrario.drewandcole.analytics.Event
import com.norrario.drewandcole.analytics.Screen
import com.norrario.drewandcole.analytics.ScreenView
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.extensions.extractedYouTubeID
import com.norrario.drewandcole.extensions.getSerializable
import com.norrario.drewandcole.extensions.trimCharacters
import com.norrario.drewandcole.extensions.isLikedBy
import com.norrario.drewandcole.extensions.isTablet
import com.norrario.drewandcole.extensions.lockOrientationIfNeeded
import com.norrario.drewandcole.extensions.presentPromptLogin
import com.norrario.drewandcole.extensions.isHidden
import com.norrario.drewandcole.extensions.setUserInteractionEnabled
import com.norrario.drewandcole.interfaces.DataSourceDelegate
import com.norrario.drewandcole.interfaces.FeaturedProductPresenting
import com.norrario.drewandcole.interfaces.RecipeControllerDelegate
import com.norrario.drewandcole.interfaces.presentFeaturedProductDetails
import com.norrario.drewandcole.interfaces.setupFeaturedProduct
import com.norrario.drewandcole.models.recipe.Product
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.services.FeaturedProductService
import com.norrario.drewandcole.services.RecipeService
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.utils.SharedPref
import com.norrario.drewandcole.viewmodels.RecipeViewModel
import com.norrario.drewandcole.views.MethodCell
import java.net.URL
import kotlinx.android.synthetic.main.activity_recipe_detail.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.koin.android.ext.android.inject

class RecipeDetailActivity : AppCompatActivity(), FeaturedProductPresenting, RecipeControllerDelegate {
    /**
     * The step shown in the method tab, or null when the method is not running. Each non-null
     * assignment is stored through recipeService.setLast with the current recipe as the resume
     * point. Assigning null stores nothing, which is why onCloseMethod calls clearLast itself.
     */
    private var currentStep: Int? = null
        set(value) {
            field = value

            if (value != null)
                recipeService.setLast(recipe, value)
        }

    /**
     * True while the method walk-through is active. It dims every row except currentStep and stops
     * the method list from moving the header.
     */
    private var startedMethod = false

    /**
     * Holds one String per recipe step. It is created in configureMethodList, so select and
     * notifyDataSetChanged calls must not run before onCreate reaches that call.
     */
    private lateinit var methodAdapter: ArrayDataProvider<String, MethodCell>

    /**
     * Grows the header image from collapsedHeight back to headerImageOriginalHeight. Both heights
     * are captured when it is built in onCreate.
     */
    private lateinit var headerExpandAnimator: ValueAnimator

    /**
     * Shrinks the header image from headerImageOriginalHeight to collapsedHeight. isRunning reads
     * it, so it must be set before any scroll event arrives.
     */
    lateinit var headerCollapseAnimator: ValueAnimator

    private val recipeController by inject<RecipeController>()

    private val userService by inject<UserService>()

    private val recipeService by inject<RecipeService>()

    private val sharedPref by inject<SharedPref>()

    private val featuredProductService by inject<FeaturedProductService>()

    private val analyticsService by inject<AnalyticsService>()

    /**
     * The header image height from the layout, read once in onCreate. isCollapsed and both
     * animators compare against it, so it has to be read before collapseHeaderIfNeeded changes the
     * height.
     */
    private var headerImageOriginalHeight = 0

    /**
     * The service is read on first access only, and the value is kept for the life of the
     * activity.
     */
    override val featuredProduct: Product? by lazy { featuredProductService.featuredProduct }

    override val featuredProductView: View get() = layout_featured_product

    override val featuredProductTitleLabel: TextView get() = textView_recipe_detail_product_title

    override val featuredProductImageView: SimpleDraweeView get() = imageView_recipe_detail_product_image

    override val featuredProductDescriptionLabel: TextView get() = textView_recipe_detail_product_description

    /**
     * The two on-screen navigation buttons. switchStep uses them to tell a button press from a tap
     * on the other navigation areas.
     */
    private val visibleNavigationButtons get() = listOf(button_recipe_detail_visible_back, button_recipe_detail_visible_next)

    /**
     * Read from the launching intent on every access. It therefore reflects the recipe passed in,
     * not like counts later returned by the controller.
     */
    val recipe get() = intent.getSerializable<Recipe>(SerializableKey.RECIPE)

    /**
     * A new view model is built on every access, so nothing set on one instance carries over to
     * the next read.
     */
    private val recipeViewModel: RecipeViewModel get() = RecipeViewModel(recipe)

    /**
     * Persisted flag. Only a RESULT_OK from the tutorial in onActivityResult sets it to true.
     */
    private val shownMethodTutorial: Boolean get() = sharedPref[SharedPrefKey.SHOWNMETHODTUTORIAL] as Boolean

    /**
     * Step index passed by the launcher so the method can be resumed. It is null when the intent
     * has no such extra.
     */
    private val resumeStep: Int? get() = intent.getSerializableExtra(SerializableKey.STEP.name) as Int?

    private val isCollapsed: Boolean get() = imageView_recipe_detail_image.layoutParams.height != headerImageOriginalHeight

    /**
     * Both animators must be initialised before this is read. It stops a second header animation
     * from starting while one is still in progress.
     */
    private val isRunning: Boolean get() = headerExpandAnimator.isRunning || headerCollapseAnimator.isRunning

    /**
     * The dimension is converted to whole pixels by truncation, so 140.7 becomes 140.
     */
    private val collapsedHeight: Int get() = resources.getDimension(R.dimen.header_recipe_detail_height_collapse).toInt()

    /**
     * Order matters here. The layout must be set before any view is read, and the original header
     * height must be read before configureAnimator captures it. configureMethodList must run
     * before select, because select uses the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipe_detail)

        // Fetches the recipe again by id, so the likes label shows the controller's count rather
        // than the count stored in the intent.
        recipeController.getByID(recipe.id.toString()) {
            updateLikeCount(it)
        }

        //animation
        headerImageOriginalHeight = imageView_recipe_detail_image.layoutParams.height
        headerCollapseAnimator = configureAnimator()
        headerExpandAnimator = configureAnimator(false)

        // The play button shows only when the recipe has a video and the header is at full height.
        // On landscape phones, collapseHeaderIfNeeded may hide it again right after.
        button_recipe_detail_video_play.isHidden = !recipeViewModel.recipe.hasVideo || isCollapsed
        imageView_recipe_detail_image.setImageURI(recipeViewModel.thumbnail)
        button_recipe_detail_tab_ingredients.isSelected = true

        collapseHeaderIfNeeded(resources.configuration)
        configureIngredients()
        configureMethodList()
        setupFeaturedProduct()
        configureProduct(recipeViewModel.suitableProduct)

        // With a resume step, the method tab opens with the walk-through already started, and that
        // step is selected. The selection stores the step again through currentStep.
        resumeStep?.let {
            configureTabState(false)
            configureMethodState(true)
            select(it)
        }
    }

    override fun onStart() {
        super.onStart()

        // Re-checked against the current user on every start, not just once in onCreate.
        button_recipe_detail_like.isSelected = recipe.isLikedBy(userService.current)
    }

    override fun onResume() {
        super.onResume()
        // Registers for controller callbacks such as a failed like. onStop removes the
        // registration.
        recipeController.delegate.add(this)

        //analytics
        val screen = if (layout_recipe_detail_method.visibility == View.INVISIBLE) ScreenView.RECIPE else ScreenView.RECIPE_METHOD
        screen.title = recipeViewModel.name
        analyticsService.setScreenName(this, screen)

        val screenCustom = Screen.RECIPE
        screenCustom.title = recipeViewModel.name
        // An empty prep or cook time is logged as 0. Any other value is passed through
        // trimCharacters.
        val params = bundleOf("recipe_name" to recipeViewModel.name,
                "likes" to recipeViewModel.recipe.likes,
                "preparation_time" to if (recipeViewModel.recipe.prepTime.isEmpty()) 0 else recipeViewModel.recipe.prepTime.trimCharacters,
                "cooking_time" to if (recipeViewModel.recipe.cookTime.isEmpty()) 0 else recipeViewModel.recipe.cookTime.trimCharacters,
                "serving_size" to recipeViewModel.recipe.serves,
                "screen" to screenCustom.rawValue,
                "video_available" to recipeViewModel.recipe.hasVideo)

        analyticsService.logEvent(Event.RECIPE, params)
    }

    override fun onStop() {
        super.onStop()

        recipeController.delegate.remove(this)
    }

    /**
     * Fills the ingredients tab from the view model. The prep and cook labels are hidden when
     * their text is empty.
     */
    private fun configureIngredients() {
        textView_recipe_detail_ingredients_title.text = recipeViewModel.name

        textView_recipe_detail_likes.text = recipeViewModel.recipe.likes
        textView_recipe_detail_prep_time.text = recipeViewModel.recipe.prepTime
        textView_recipe_detail_cook_time.text = recipeViewModel.recipe.cookTime
        textView_recipe_detail_serving.text = recipeViewModel.recipe.serves
        textView_recipe_detail_description.text = recipeViewModel.recipe.introduction
        textView_recipe_detail_ingredient_list.text = recipeViewModel.recipe.ingredientsContent
        textView_recipe_detail_prep_time.isHidden = recipeViewModel.recipe.prepTime.isEmpty()
        textView_recipe_detail_cook_time.isHidden = recipeViewModel.recipe.cookTime.isEmpty()

        // When scrollY is greater than oldScrollY, the content has moved up and
        // configureHeaderState is asked to collapse. Any other change asks it to expand, and that
        // only acts once the view is back at the top.
        scrollView_recipe_detail_ingredient.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            configureHeaderState(scrollY, scrollY > oldScrollY)
        }
    }

    private fun configureProduct(product: Product?) {
        // The capacity label is hidden when there is no product or its capacity is null or empty.
        // The text is then set to null as well.
        textView_recipe_detail_capacity.isHidden = product?.capacity.isNullOrEmpty()
        textView_recipe_detail_capacity.text = product?.capacity
    }

    /**
     * Builds the method list, with one MethodCell per step string and the cell's adapter position
     * as its step number.
     */
    private fun configureMethodList() {
        textView_recipe_detail_method_title.text = recipeViewModel.name

        //delegate
        val dataSourceDelegate = object : DataSourceDelegate<String, MethodCell> {
            override fun onCreateItem(view: ViewGroup): MethodCell {
                val layoutInflater = LayoutInflater.from(this@RecipeDetailActivity)
                // The inflated view is not attached to the parent, because the RecyclerView
                // attaches rows itself.
                return MethodCell(layoutInflater.inflate(R.layout.cell_method_step, view, false))
            }

            // Tapping a row does nothing. Steps change only through the navigation handlers.
            override fun didSelectItem(item: String, cell: MethodCell) {
            }
        }

        //datasource
        val dataSource = ListViewDataSource(delegate = dataSourceDelegate) { cell: MethodCell, _: String ->
            cell.stepNumber = cell.adapterPosition
            // Once the method has started, every row except currentStep is drawn at 0.13 alpha.
            // Before it starts, and after onCloseMethod, all rows are fully opaque. Alpha is only
            // set on binding, so select and onCloseMethod call notifyDataSetChanged to reapply it.
            cell.view.alpha = if (startedMethod && cell.adapterPosition != currentStep) {
                0.13f
            } else {
                1.0f
            }
        }

        // The steps are copied into a new ArrayList for the adapter.
        methodAdapter = ArrayDataProvider(this, dataSource, ArrayList(recipeViewModel.recipe.steps))

        recyclerView_recipe_detail.adapter = methodAdapter
        recyclerView_recipe_detail.layoutManager = LinearLayoutManager(this@RecipeDetailActivity)
        recyclerView_recipe_detail.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Moves the header only while the walk-through has not started, using the list's
                // scroll offset as the position. A downward move of more than one pixel asks for a
                // collapse. A dy of 1, or any upward move, takes the expand path, which only acts
                // at offset 0.
                if (!startedMethod && dy != 0) {
                    configureHeaderState(recyclerView.computeVerticalScrollOffset(), dy > 1)
                }
            }
        })
    }

    /**
     * One builder serves both directions. For example, with an original height of 400 and a
     * collapsed height of 140, the collapse animator runs from 400 to 140 over 450 ms, and the
     * expand animator runs from 140 to 400.
     */
    private fun configureAnimator(collapsing: Boolean = true): ValueAnimator {
        val animator = if (collapsing) ValueAnimator.ofInt(headerImageOriginalHeight, collapsedHeight) else ValueAnimator.ofInt(collapsedHeight, headerImageOriginalHeight)

        animator.addUpdateListener { valueAnimator ->
            val valueUpdated = valueAnimator.animatedValue as Int

            val layoutParams = imageView_recipe_detail_image.layoutParams

            layoutParams.height = valueUpdated

            // Assigning layoutParams back makes the view lay itself out again at the new height.
            // Changing the field alone would not redraw it.
            imageView_recipe_detail_image.layoutParams = layoutParams
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator) {
                // After expanding, the ingredients scroll view returns to the top, so the full
                // header sits above the start of the content.
                if (!collapsing) scrollView_recipe_detail_ingredient.scrollY = 0
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}
        })

        animator.duration = 450L
        return animator
    }

    private fun switchStep(forward: Boolean = true, view: View) {
        // A null currentStep counts as 0. From step 2, forward selects 3 and back selects 1.
        val step = (currentStep ?: 0) + (if (forward) 1 else -1)
        select(step)

        // A press on one of the visible navigation buttons is logged as a button action. Any other
        // view is logged as a screen tap.
        val source = if (visibleNavigationButtons.contains(view)) "Next/Back Button" else "Next/Back Screen tap"

        //analytics
        val screenCustom = Screen.RECIPE
        screenCustom.title = recipeViewModel.name
        val params = bundleOf("recipe_name" to recipeViewModel.name,
                "method_action" to source,
                "step" to step + 1,
                "screen" to screenCustom.rawValue)

        analyticsService.logEvent(Event.NAVIGATION, params)
    }

    private fun select(step: Int = 0) {
        // Assigning currentStep also saves it as the resume point.
        currentStep = step

        if (step == 0) {
            recyclerView_recipe_detail.smoothScrollToPosition(0)
        } else {
            // For steps other than 0, the list scrolls smoothly only when the row's view holder
            // currently exists. Otherwise it jumps straight to the position.
            recyclerView_recipe_detail.findViewHolderForAdapterPosition(step)?.let {
                recyclerView_recipe_detail.smoothScrollToPosition(it.adapterPosition)
            } ?: recyclerView_recipe_detail.scrollToPosition(step)
        }

        // The button labels follow the new step. notifyDataSetChanged rebinds every row so that
        // only the selected row stays opaque.
        configureButtonState()
        methodAdapter.notifyDataSetChanged()
    }

    /**
     * When start is true, the navigation bar and close button show, and the start layout, share
     * and like buttons are hidden. When false, the reverse happens. INVISIBLE keeps each view's
     * space in the layout.
     */
    private fun configureMethodState(start: Boolean = true) {
        startedMethod = start
        layout_recipe_detail_start_method.visibility = if (start) View.INVISIBLE else View.VISIBLE
        layout_recipe_detail_method_navigation.visibility = if (start) View.VISIBLE else View.INVISIBLE
        button_recipe_detail_share.visibility = if (start) View.INVISIBLE else View.VISIBLE
        button_recipe_detail_like.visibility = if (start) View.INVISIBLE else View.VISIBLE
        button_recipe_detail_method_close.isHidden = !start

        configureButtonState()
    }

    private fun configureButtonState() {
        // Does nothing while currentStep is null. With 5 steps, index 4 shows "Finish", and at
        // index 0 both back buttons are disabled.
        currentStep?.let {
            button_recipe_detail_visible_back.setUserInteractionEnabled(it > 0)
            button_recipe_detail_visible_next.text = if (it != recipeViewModel.recipe.steps.size - 1) "Next" else "Finish"
            button_recipe_detail_invisible_back.isEnabled = it != 0
        }
    }

    private fun configureTabState(toIngredients: Boolean = true) {
        // Only one tab's content is visible at a time, and the tab buttons' selected state mirrors
        // it.
        scrollView_recipe_detail_ingredient.visibility = if (toIngredients) View.VISIBLE else View.INVISIBLE
        layout_recipe_detail_method.visibility = if (toIngredients) View.INVISIBLE else View.VISIBLE

        button_recipe_detail_tab_ingredients.isSelected = toIngredients
        button_recipe_detail_tab_method.isSelected = !toIngredients
    }

    private fun configureHeaderState(scrollY: Int, collapsing: Boolean) {
        // Acts only on portrait phones. Collapsing starts once the scroll passes a tenth of the
        // original height, for example 40 px for a 400 px header. Expanding needs scrollY to be
        // exactly 0. Both also need the header in the opposite state and no animation running, so
        // a burst of scroll events starts each animation once.
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE && !isTablet) {
            if (collapsing) {
                if (scrollY > headerImageOriginalHeight * 0.1f && !isCollapsed && !isRunning) {
                    headerCollapseAnimator.start()
                    // Inside this branch collapsing is always true, so the play button is hidden.
                    button_recipe_detail_video_play.visibility = if (collapsing) View.INVISIBLE else View.VISIBLE
                }
            } else {
                if (scrollY == 0 && isCollapsed && !isRunning) {
                    headerExpandAnimator.start()
                    // On expanding, the play button returns only if the recipe has a video.
                    button_recipe_detail_video_play.visibility = if (recipe.hasVideo) View.VISIBLE else View.INVISIBLE
                }
            }
        }
    }

    private fun collapseHeaderIfNeeded(configuration: Configuration) {
        // On landscape phones the header is set to the collapsed height at once, without
        // animation. configureHeaderState does nothing in landscape, so the height stays there.
        // Other configurations leave the height unchanged here.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !isTablet) {
            imageView_recipe_detail_image.layoutParams.height = collapsedHeight
            // After the height change, isCollapsed is true unless collapsedHeight equals the
            // original height, so the play button is normally hidden.
            button_recipe_detail_video_play.visibility = if (isCollapsed) View.INVISIBLE else View.VISIBLE
        }
    }

    private fun updateLikeCount(recipe: Recipe) {
        textView_recipe_detail_likes.text = recipe.likes
    }

    fun onShare(view: View) {
        // Sends the share URL as plain text through the system chooser, with the recipe title and
        // a fixed email subject.
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, recipe.shareURL)
        shareIntent.putExtra(Intent.EXTRA_TITLE, recipe.title)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_email_subject))

        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_intent_title)))

        //analytics
        val screenCustom = Screen.RECIPE
        screenCustom.title = recipeViewModel.name
        val params = bundleOf("recipe_name" to recipeViewModel.name,
                "screen" to screenCustom.rawValue)

        analyticsService.logEvent(Event.SHARE, params)
    }

    fun onLike(view: View) {
        // like returns the selected state, which the button shows at once. The callback later
        // replaces the like count. A failed like comes back through
        // recipeController(didFailToLike).
        button_recipe_detail_like.isSelected = recipeController.like(recipe) {
            updateLikeCount(it)
        }

        // Only a like that leaves the button selected is logged.
        if (button_recipe_detail_like.isSelected) {
            //analytics
            val screenCustom = Screen.RECIPE
            screenCustom.title = recipeViewModel.name
            val params = bundleOf("recipe_name" to recipeViewModel.name,
                    "screen" to screenCustom.rawValue)

            analyticsService.logEvent(Event.LIKE, params)
        }
    }

    fun onSwitchIngredients(view: View) {
        // Shows the ingredients tab and reports it as the current screen.
        configureTabState()

        //analytics
        val screen = ScreenView.RECIPE
        screen.title = recipeViewModel.name
        analyticsService.setScreenName(this, screen)
    }

    fun onSwitchMethod(view: View) {
        // Shows the method tab and reports it as the current screen.
        configureTabState(false)

        //analytics
        val screen = ScreenView.RECIPE_METHOD
        screen.title = recipeViewModel.name
        analyticsService.setScreenName(this, screen)
    }

    fun onStartMethod(view: View) {
        // select with no argument picks step 0, so the resume point is saved as step 0 when the
        // method starts.
        configureMethodState()
        select()

        // The tutorial is shown only until it returns RESULT_OK (REQUEST_TUTORIAL_FINISH).
        // Orientation stays locked until that result releases it.
        if (!shownMethodTutorial) {
            startActivityForResult<MethodTutorialActivity>(REQUEST_TUTORIAL_FINISH)
            this@RecipeDetailActivity.lockOrientationIfNeeded()
        }

        //analytics
        val screenCustom = Screen.RECIPE
        screenCustom.title = recipeViewModel.name
        val params = bundleOf("recipe_name" to recipeViewModel.name,
                "likes" to recipeViewModel.recipe.likes,
                "preparation_time" to if (recipeViewModel.recipe.prepTime.isEmpty()) 0 else recipeViewModel.recipe.prepTime.trimCharacters,
                "cooking_time" to if (recipeViewModel.recipe.cookTime.isEmpty()) 0 else recipeViewModel.recipe.cookTime.trimCharacters,
                "serving_size" to recipeViewModel.recipe.serves,
                "number_of_steps" to recipeViewModel.recipe.steps.size,
                "screen" to screenCustom.rawValue)

        analyticsService.logEvent(Event.START, params)
    }

    fun onCloseMethod(view: View) {
        // Setting currentStep to null skips the setter's save, so clearLast removes the stored
        // step. With startedMethod now false, the rebind draws every row opaque.
        configureMethodState(false)

        currentStep = null
        recipeService.clearLast()
        methodAdapter.notifyDataSetChanged()
    }

    fun onPreviousStep(view: View) {
        switchStep(false, view)
    }

    fun onNextStep(view: View) {
        // Advances while not on the last index. With 5 steps, index 3 moves to 4, and index 4
        // closes the method and opens sharing. A null currentStep advances, which selects step 1.
        if (currentStep == null || currentStep != recipeViewModel.recipe.steps.size - 1) {
            switchStep(view = view)
        } else {
            onCloseMethod(view)
            // REQUEST_BACK_TO_RECIPES: a RESULT_OK from the share screen also finishes this activity.
            presentShareActivity()
        }
    }

    fun onFeaturedProduct(view: View) {
        // The details screen always opens. The event is logged only when a featured product
        // exists.
        presentFeaturedProductDetails(this)

        //analytics
        featuredProduct?.let {
            val screen = Screen.RECIPE
            screen.title = recipe.title

            val params = bundleOf("screen" to screen.rawValue,
                    "product_name" to it.name,
                    "outbound_link" to it.url.toString())

            analyticsService.logEvent(Event.VIEW_PRODUCT, params)
        }
    }

    fun onPlayVideo(view: View) {
        // Does nothing when the recipe has no video. When the YouTube service reports SUCCESS, the
        // standalone player opens, starting at 0 ms with autoplay on and lightbox mode off.
        // Otherwise the video URL opens in WebViewActivity. java.net.URL throws
        // MalformedURLException for a string that is not a valid URL.
        recipeViewModel.recipe.video?.let {

            if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this) == YouTubeInitializationResult.SUCCESS) {
                val intent = YouTubeStandalonePlayer.createVideoIntent(this, "YOUR_YOUTUBE_API_KEY", it.url.extractedYouTubeID, 0, true, false)
                startActivity(intent)
            } else {
                startActivity(intentFor<WebViewActivity>(SerializableKey.URL.name to URL(it.url)))
            }

            //analytics
            val screenCustom = Screen.RECIPE
            screenCustom.title = recipe.title
            val params = bundleOf("video_name" to recipe.title,
                    "screen" to screenCustom.rawValue)

            analyticsService.logEvent(Event.VIDEO, params)
        }
    }

    private fun presentShareActivity() {
        // The recipe is passed to the share screen. A RESULT_OK for this request finishes this
        // activity in onActivityResult.
        startActivityForResult(intentFor<ShareActivity>(SerializableKey.RECIPE.name to recipe), REQUEST_BACK_TO_RECIPES)

        //analytics
        val screenCustom = Screen.RECIPE
        screenCustom.title = recipeViewModel.name
        val params = bundleOf("recipe_name" to recipeViewModel.name,
                "likes" to recipeViewModel.recipe.likes,
                "preparation_time" to if (recipeViewModel.recipe.prepTime.isEmpty()) 0 else recipeViewModel.recipe.prepTime.trimCharacters,
                "cooking_time" to if (recipeViewModel.recipe.cookTime.isEmpty()) 0 else recipeViewModel.recipe.cookTime.trimCharacters,
                "serving_size" to recipeViewModel.recipe.serves,
                "number_of_steps" to recipeViewModel.recipe.steps.size,
                "screen" to screenCustom.rawValue)

        analyticsService.logEvent(Event.FINISH, params)
    }

    override fun onBackPressed() {
        // super finishes this activity. If it was the root of its task, MainActivity is started so
        // that a screen remains behind it.
        super.onBackPressed()

        if (isTaskRoot) startActivity<MainActivity>()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored for all three requests.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // REQUEST_BACK_TO_RECIPES is the share screen started from presentShareActivity.
                REQUEST_BACK_TO_RECIPES -> finish()
                // REQUEST_TUTORIAL_FINISH is the method tutorial. Its flag is saved only on success,
                // so the tutorial is shown again if it was dismissed another way.
                REQUEST_TUTORIAL_FINISH -> {
                    sharedPref[SharedPrefKey.SHOWNMETHODTUTORIAL] = true
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
                // REQUEST_LIKE_RECIPE is the login prompt opened after a failed like. The like is
                // retried with the recipe it returns.
                REQUEST_LIKE_RECIPE -> data?.getSerializable<Recipe>(SerializableKey.RECIPE)?.let {
                    button_recipe_detail_like.isSelected = recipeController.like(it)
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the landscape collapse for the new configuration. The list then jumps back to
        // the current step, if there is one.
        collapseHeaderIfNeeded(newConfig)
        currentStep?.let { recyclerView_recipe_detail.scrollToPosition(it) }
    }

    //region recipe controller callback
    override fun recipeController(recipes: List<Recipe>, page: Int) {
    }

    /**
     * This screen ignores the recipe list and count callbacks. Only the failed-like callback does
     * anything.
     */
    override fun recipeController(numberOfRecipes: Int) {
    }

    override fun recipeController(didFailToLike: Recipe) {
        // REQUEST_LIKE_RECIPE routes the login result back to onActivityResult, which retries the
        // like.
        presentPromptLogin(REQUEST_LIKE_RECIPE, didFailToLike)
    }
    //endregion

}
