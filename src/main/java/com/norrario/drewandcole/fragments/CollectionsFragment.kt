/*
 * Runs the home collections screen: four horizontal recipe carousels (a snapping hero pager, most
 * liked, seasonal and inspiration), a bar to resume the last opened recipe, and a featured product
 * card. onViewCreated builds a data source and adapter for each carousel and asks the home screen
 * controller for content for the current time of day. That controller answers through
 * homeScreenController(HomeRecipes), which sets the list titles, the seasonal and inspiration
 * filters and the empty states, then reloads every adapter. The fragment joins the recipe
 * controller's delegates while the tab is shown and leaves them when it disappears, stops or opens
 * a detail screen. It listens on EventBus from onStart to onDestroyView, and any filter change
 * refetches the home content.
 */
package com.norrario.drewandcole.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.norrario.drewandcole.R
import com.norrario.drewandcole.REQUEST_LIKE_RECIPE
import com.norrario.drewandcole.REQUEST_TUTORIAL_FINISH
import com.norrario.drewandcole.activities.CollectionsTutorialActivity
import com.norrario.drewandcole.activities.recipes.RecipeDetailActivity
import com.norrario.drewandcole.adapters.ArrayDataProvider
import com.norrario.drewandcole.adapters.ListViewDataSource
import com.norrario.drewandcole.analytics.AnalyticsService
import com.norrario.drewandcole.analytics.Event
import com.norrario.drewandcole.analytics.Screen
import com.norrario.drewandcole.analytics.ScreenView
import com.norrario.drewandcole.controllers.HomeScreenController
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.enums.FilterType
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.enums.SortOption
import com.norrario.drewandcole.enums.TabBarItem
import com.norrario.drewandcole.enums.TimeOfDay
import com.norrario.drewandcole.extensions.getSerializable
import com.norrario.drewandcole.extensions.isLikedBy
import com.norrario.drewandcole.extensions.lockOrientationIfNeeded
import com.norrario.drewandcole.extensions.presentPromptLogin
import com.norrario.drewandcole.extensions.isHidden
import com.norrario.drewandcole.extensions.switchTab
import com.norrario.drewandcole.extensions.timeOfDay
import com.norrario.drewandcole.interfaces.DataSourceDelegate
import com.norrario.drewandcole.interfaces.FeaturedProductPresenting
import com.norrario.drewandcole.interfaces.FragmentActivityListener
import com.norrario.drewandcole.interfaces.HomeScreenControllerDelegate
import com.norrario.drewandcole.interfaces.RecipeControllerDelegate
import com.norrario.drewandcole.interfaces.presentFeaturedProductDetails
import com.norrario.drewandcole.interfaces.setupFeaturedProduct
import com.norrario.drewandcole.models.HomeRecipes
import com.norrario.drewandcole.models.filters.Filter
import com.norrario.drewandcole.models.filters.FilterOptionsChangeEvent
import com.norrario.drewandcole.models.recipe.LastRecipe
import com.norrario.drewandcole.models.recipe.Product
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.services.FeaturedProductService
import com.norrario.drewandcole.services.RecipeService
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.utils.SharedPref
import com.norrario.drewandcole.viewmodels.RecipeViewModel
import com.norrario.drewandcole.views.DataViewHolder
import com.norrario.drewandcole.views.FeaturedRecipeCell
import com.norrario.drewandcole.views.RecipeCell
import com.norrario.drewandcole.views.SpacesItemDecoration
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.koin.android.ext.android.inject

/**
 * Acts as a tab page, featured product presenter, home screen delegate and recipe controller
 * delegate, so most of its behaviour runs from callbacks rather than direct calls.
 */
class CollectionsFragment : Fragment(), FragmentActivityListener, FeaturedProductPresenting, HomeScreenControllerDelegate, RecipeControllerDelegate {

    //region Services

    private val sharedPref: SharedPref by inject()

    /**
     * Supplies the liked recipe ids used to bind cells and the current user used for the hero like
     * button.
     */
    private val userService: UserService by inject()

    /**
     * Holds the last opened recipe and step that drive the resume bar.
     */
    private val recipeService: RecipeService by inject()

    private val featuredProductService: FeaturedProductService by inject()

    private val homeScreenController: HomeScreenController by inject()

    /**
     * Shared with the recipes tab: its filterOptions are changed here just before switching to
     * that tab, so the tab opens with them.
     */
    private val recipeController: RecipeController by inject()

    private val analyticsService: AnalyticsService by inject()

    //endregion

    //region Properties

    /**
     * Picked anew each time the card is set up, so the card and its tap show the same product.
     */
    override var featuredProduct: Product? = null

    /**
     * These views are looked up through requireView on every read, so they are only usable between
     * onCreateView and onDestroyView.
     */
    override val featuredProductView: View
        get() { return requireView().findViewById(R.id.layout_collection_product) }

    override val featuredProductTitleLabel: TextView
        get() { return requireView().findViewById(R.id.textView_collection_product_title) }

    override val featuredProductImageView: SimpleDraweeView
        get() { return requireView().findViewById(R.id.imageView_collection_product) }

    override val featuredProductDescriptionLabel: TextView
        get() { return requireView().findViewById(R.id.textView_collection_product_description) }

    /**
     * Read from shared preferences on each access; it becomes true only when the tutorial activity
     * returns RESULT_OK.
     */
    private val shownTutorial: Boolean
        get() { return sharedPref[SharedPrefKey.SHOWNHOMETUTORIAL] as Boolean }

    /**
     * The recipe on the hero page currently on screen, or null when nothing is visible or the list
     * is empty.
     */
    private val featuredRecipe: Recipe?
        get() {
            val layoutManager: LinearLayoutManager =
                    requireView().findViewById<RecyclerView>(R.id.recyclerView_collection_featured).layoutManager as LinearLayoutManager

            // findFirstVisibleItemPosition gives -1 when no item is laid out. For example, with 3
            // featured items, index 2 yields the third recipe, while -1 or 3 yields null.
            val index: Int = layoutManager.findFirstVisibleItemPosition()
            return if (featuredDataProvider.list.indices.contains(index) && index != -1) featuredDataProvider.list[index].recipe else null
        }

    /**
     * Computed once, when the fragment is constructed, so every later fetch uses this value even
     * after the real time of day has moved on.
     */
    private val timeOfDay: TimeOfDay = Calendar.getInstance().timeOfDay

    /**
     * Each carousel pairs a data source, which creates and binds cells, with an ArrayDataProvider
     * that wraps it as the RecyclerView adapter. All four pairs are assigned in onViewCreated, and
     * notifyAllDataSetChanged and the home screen callback fail if they run earlier.
     */
    private lateinit var featuredDataSource: ListViewDataSource<RecipeViewModel, FeaturedRecipeCell>

    private lateinit var mostLikedDataSource: ListViewDataSource<RecipeViewModel, RecipeCell>

    private lateinit var seasonalDataSource: ListViewDataSource<RecipeViewModel, RecipeCell>

    private lateinit var inspirationDataSource: ListViewDataSource<RecipeViewModel, RecipeCell>

    private lateinit var featuredDataProvider: ArrayDataProvider<RecipeViewModel, FeaturedRecipeCell>

    private lateinit var mostLikedDataProvider: ArrayDataProvider<RecipeViewModel, RecipeCell>

    private lateinit var seasonalDataProvider: ArrayDataProvider<RecipeViewModel, RecipeCell>

    private lateinit var inspirationDataProvider: ArrayDataProvider<RecipeViewModel, RecipeCell>

    /**
     * Assigned only when homeScreenController(HomeRecipes) runs, which is why the view-more
     * buttons check isInitialized first.
     */
    private lateinit var seasonalFilter: Filter

    private lateinit var inspirationFilter: Filter

    //endregion

    //region Life cycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached to the container here; the fragment manager adds the returned view.
        return inflater.inflate(R.layout.fragment_collections, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup data
        homeScreenController.delegate = this
        // The delegate is set on the line above, so the results come back through
        // homeScreenController(HomeRecipes).
        homeScreenController.getHomeScreen(timeOfDay)

        // Carousels and product clicks are wired only when a context is available.
        context?.let { ct ->
            // Setup data sources
            setupFeaturedRecipes(ct)

            // Each standard carousel gets a cell layout, a provider over its data source and a
            // horizontal layout manager. Seasonal uses the large cell layout, and the other two
            // use the regular one.
            requireView().findViewById<RecyclerView>(R.id.recyclerView_collection_most_liked).let {
                mostLikedDataSource = setupDataSource(it, R.layout.cell_recipe)
                mostLikedDataProvider = ArrayDataProvider(ct, mostLikedDataSource)
                setupRecyclerView(it, mostLikedDataProvider)
            }

            requireView().findViewById<RecyclerView>(R.id.recyclerView_collection_seasonal).let {
                seasonalDataSource = setupDataSource(it, R.layout.cell_recipe_large)
                seasonalDataProvider = ArrayDataProvider(ct, seasonalDataSource)
                setupRecyclerView(it, seasonalDataProvider)
            }

            requireView().findViewById<RecyclerView>(R.id.recyclerView_collection_inspiration).let {
                inspirationDataSource = setupDataSource(it, R.layout.cell_recipe)
                inspirationDataProvider = ArrayDataProvider(ct, inspirationDataSource)
                setupRecyclerView(it, inspirationDataProvider)
            }

            // Both the product button and its image open the same product details.
            requireView().findViewById<Button>(R.id.button_collection_product).setOnClickListener { onFeaturedProduct(ct) }
            requireView().findViewById<SimpleDraweeView>(R.id.imageView_collection_product).setOnClickListener { onFeaturedProduct(ct) }
        }

        // Setup UI
        requireView().findViewById<LinearLayout>(R.id.layout_collection_resume).setOnClickListener { resumeRecipe() }

        // Clearing the stored last recipe keeps the bar hidden the next time setupResumeRecipe
        // runs, not only for now.
        requireView().findViewById<ImageButton>(R.id.button_collection_resume_close).onClick {
            requireView().findViewById<LinearLayout>(R.id.layout_collection_resume).isHidden = true

            recipeService.clearLast()
        }

        // Empties the shared keyword so the recipes tab does not open filtered by an earlier
        // search.
        requireView().findViewById<ImageButton>(R.id.button_collection_feature_search).onClick {
            recipeController.filterOptions.keyword = ""
            switchTab(TabBarItem.RECIPES)
        }

        // Toggles the recipe on the visible hero page. The like result becomes the button's
        // selected state, and nothing happens when no page is visible.
        requireView().findViewById<ImageButton>(R.id.button_collection_feature_like).onClick {
            featuredRecipe?.let {
                requireView().findViewById<ImageButton>(R.id.button_collection_feature_like).isSelected = recipeController.like(it)
            }
        }

        // The like button is refreshed only once scrolling settles. By then the snap helper has
        // centred a single page, so featuredRecipe matches what the user sees.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_collection_featured).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { updateFeaturedRecipe() }
            }
        })

        // Most liked needs no filter. The other two buttons do nothing until the home screen
        // callback has created their filters.
        requireView().findViewById<Button>(R.id.button_collection_view_more_like).onClick { presentRecipesFragment() }
        requireView().findViewById<Button>(R.id.button_collection_view_more_seasonal).onClick { if (::seasonalFilter.isInitialized) presentRecipesFragment(seasonalFilter) }
        requireView().findViewById<Button>(R.id.button_collection_view_more_inspiration).onClick { if (::inspirationFilter.isInitialized) presentRecipesFragment(inspirationFilter) }

        // Setup featured product
        featuredProduct = featuredProductService.featuredProduct
        // The product is taken from the service just before setup, so the card and a later tap
        // refer to the same product.
        setupFeaturedProduct()

        // Show tutorial if is first time
        if (!shownTutorial) {
            // REQUEST_TUTORIAL_FINISH is handled in onActivityResult; the shown flag is saved only on
            // RESULT_OK, so any other result leaves the tutorial to show again on the next view
            // creation.
            startActivityForResult(requireActivity().intentFor<CollectionsTutorialActivity>(), REQUEST_TUTORIAL_FINISH)
            // Forced to portrait for the tutorial; a successful tutorial result calls
            // lockOrientationIfNeeded in onActivityResult.
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart can run several times while the view exists, but unregistration happens only in
        // onDestroyView. EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaves the recipe controller's delegates; onFragmentResume adds the fragment back.
        recipeController.delegate.remove(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Filter changes reach the fragment only while it has a view; onStart registers it again.
        EventBus.getDefault().unregister(this)
    }

    //endregion

    //region FragmentActivityListener

    override fun onFragmentAppear(tab: TabBarItem) {
        // Appearing as a tab and the activity resuming both do the same refresh.
        onFragmentResume()
    }

    override fun onActivityResume() {
        onFragmentResume()
    }

    override fun onFragmentDisappear() {
        // Stops receiving recipe controller callbacks while another tab is shown.
        recipeController.delegate.remove(this)
    }

    //endregion

    //region Private functions

    private fun onFragmentResume() {
        // Joins the delegates so like failures reach this screen, then refreshes like states, the
        // resume bar and the analytics screen name. It throws if the fragment is detached, because
        // of activity!!.
        recipeController.delegate.add(this)
        notifyAllDataSetChanged()
        setupResumeRecipe()
        analyticsService.setScreenName(activity!!, ScreenView.HOMEPAGE)
    }

    /**
     * Refetches the carousels for the cached time of day and picks the featured product again;
     * this is called on every filter change.
     */
    private fun fetchHomeContent() {
        homeScreenController.getHomeScreen(timeOfDay)
        featuredProduct = featuredProductService.featuredProduct
        setupFeaturedProduct()
    }

    /**
     * Builds a regular carousel's data source. The recyclerView argument is used only to tell the
     * analytics event which list was tapped, and layout selects the cell view inflated for each
     * item.
     */
    private fun setupDataSource(recyclerView: RecyclerView, @LayoutRes layout: Int): ListViewDataSource<RecipeViewModel, RecipeCell> {
        return ListViewDataSource(object : DataSourceDelegate<RecipeViewModel, RecipeCell> {
            override fun onCreateItem(view: ViewGroup): RecipeCell {
                return RecipeCell(LayoutInflater.from(this@CollectionsFragment.context).inflate(layout, view, false))
            }

            override fun didSelectItem(item: RecipeViewModel, cell: RecipeCell) {
                presentRecipeDetail(item.recipe)
                analyticsService.logEvent(Event.VIEW, bundleOf().apply {
                    putString("recipe_name", item.recipe.title)
                    putString("type", item.recipe.suitableProducts.firstOrNull()?.name)
                    // Finds which carousel this source belongs to by comparing RecyclerView
                    // instances; the positions 1, 2 and 3 follow their order on screen. Reading
                    // the seasonal and inspiration filters is safe here because those lists only
                    // get items in the callback that sets the filters first.
                    when (recyclerView) {
                        requireView().findViewById<RecyclerView>(R.id.recyclerView_collection_most_liked) -> {
                            putString("list", "Most Liked")
                            putInt("list_position", 1)
                        }
                        requireView().findViewById<RecyclerView>(R.id.recyclerView_collection_seasonal) -> {
                            putString("list", seasonalFilter.name)
                            putInt("list_position", 2)
                        }
                        requireView().findViewById<RecyclerView>(R.id.recyclerView_collection_inspiration) -> {
                            putString("list", inspirationFilter.name)
                            putInt("list_position", 3)
                        }
                    }
                    // adapterPosition is zero based, so tapping the first card logs slot 1.
                    putInt("slot_position", cell.adapterPosition + 1)
                    putString("screen", Screen.HOME.rawValue)
                })
            }
        },

            { cell, item -> cell.liked = userService.likedRecipes.contains(item.id)
              // The listener is set again on every bind, so a recycled cell always likes the
              // recipe it currently shows. The liked state comes from the user's liked ids, and
              // the button state comes from the like call's result.
              cell.likeButton.setOnClickListener { cell.likeButton.isSelected = recipeController.like(item.recipe) }
            }
        )
    }

    /**
     * Generic over the cell type so the hero carousel and the regular carousels share the same
     * setup. Each call adds a new item decoration, so it must run only once per RecyclerView.
     */
    private fun <T: DataViewHolder<RecipeViewModel>>setupRecyclerView(recyclerView: RecyclerView, dataProvider: ArrayDataProvider<RecipeViewModel, T>, spacing: Boolean = true) {
        recyclerView.adapter = dataProvider
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        if (spacing) recyclerView.addItemDecoration(SpacesItemDecoration(38))
    }

    /**
     * The hero carousel has no spacing decoration. A PagerSnapHelper settles it on one card per
     * swipe, and featuredRecipe relies on that to treat the first visible item as the card on
     * screen.
     */
    private fun setupFeaturedRecipes(context: Context) {
        featuredDataSource = ListViewDataSource(object: DataSourceDelegate<RecipeViewModel, FeaturedRecipeCell>{
            override fun onCreateItem(group: ViewGroup): FeaturedRecipeCell {
                return FeaturedRecipeCell(LayoutInflater.from(context).inflate(R.layout.cell_recipe_feature, group, false))
            }

            override fun didSelectItem(item: RecipeViewModel, cell: FeaturedRecipeCell) {
                presentRecipeDetail(item.recipe)
                analyticsService.logEvent(Event.VIEW, bundleOf(
                        "recipe" to item.recipe.title,
                        "list" to "Hero Banner",
                        "screen" to Screen.HOME.rawValue
                ))
            }
        })

        featuredDataProvider = ArrayDataProvider(context, featuredDataSource)
        setupRecyclerView(requireView().findViewById(R.id.recyclerView_collection_featured), featuredDataProvider, false)
        PagerSnapHelper().attachToRecyclerView(requireView().findViewById(R.id.recyclerView_collection_featured))
    }

    private fun setupResumeRecipe() {
        // Hidden when no recipe was left unfinished; otherwise it shows the image, title and
        // progress.
        requireView().findViewById<LinearLayout>(R.id.layout_collection_resume).isHidden = recipeService.lastRecipe == null
        recipeService.lastRecipe?.let {
            requireView().findViewById<SimpleDraweeView>(R.id.imageView_collection_resume).setImageURI(it.recipe.thumbnailSquare)
            requireView().findViewById<TextView>(R.id.textView_collection_resume_title).text = it.recipe.title
            // The stored step is zero based. For example, step 2 of an 8-step recipe displays as 3
            // of 8.
            requireView().findViewById<TextView>(R.id.textView_collection_resume_step).text = getString(R.string.label_resume_step, it.step + 1, it.recipe.steps.size)
        }
    }

    /**
     * Writes the shared filter options before switching tabs. A filter narrows the inspirations
     * category to that list and sorts by latest, while no filter clears the category and sorts by
     * likes, which matches Most Liked.
     */
    private fun presentRecipesFragment(filter: Filter? = null) {
        if (filter != null) {
            recipeController.filterOptions.categories[FilterType.INSPIRATIONS] = arrayListOf(filter)
            recipeController.filterOptions.sortOption = SortOption.TIME_LATEST
        } else {
            recipeController.filterOptions.categories[FilterType.INSPIRATIONS] = arrayListOf()
            recipeController.filterOptions.sortOption = SortOption.LIKES
        }

        switchTab(TabBarItem.RECIPES)

        // Send analytic event
        if (filter == null) { analyticsService.logEvent(Event.VIEW_ALL, bundleOf("list" to "Most Liked", "list_position" to 1, "screen" to Screen.HOME.rawValue)) }

        else {
            // Sets the list name on the event object before it is logged.
            Event.LIST_VIEW_ALL.apply { this.list = filter.name }
            // The list position is 2 when the filter equals seasonalFilter and 3 otherwise, so
            // inspiration is the fallback.
            analyticsService.logEvent(Event.LIST_VIEW_ALL, bundleOf("list" to filter.name, "list_position" to if (filter == seasonalFilter) 2 else 3, "screen" to Screen.HOME.rawValue))
        }
    }

    private fun presentRecipeDetail(recipe: Recipe) {
        // The recipe travels as an extra keyed by the enum constant's name.
        startActivity(requireActivity().intentFor<RecipeDetailActivity>(SerializableKey.RECIPE.name to recipe))
        // The fragment leaves the delegates because the detail screen takes over; the next resume
        // adds it back.
        recipeController.delegate.remove(this)
    }

    private fun resumeRecipe() {
        // With no stored last recipe, the tap does nothing.
        val last: LastRecipe = recipeService.lastRecipe ?: return
        recipeController.delegate.remove(this)
        // The tab is switched first, then the detail opens with the saved step so it can continue
        // where the user left off.
        switchTab(TabBarItem.RECIPES)

        startActivity(requireActivity().intentFor<RecipeDetailActivity>(
                SerializableKey.RECIPE.name to last.recipe,
                SerializableKey.STEP.name to last.step))
    }

    private fun updateFeaturedRecipe() {
        requireView().findViewById<ImageButton>(R.id.button_collection_feature_like).let {
            // Defaults to not selected when no hero recipe is visible.
            it.isSelected =  featuredRecipe?.isLikedBy(userService.current) ?: false
        }
    }

    /**
     * For an empty list, the carousel is hidden, the no-result message is shown and the view-all
     * button becomes INVISIBLE, which keeps its layout space, unlike a gone view.
     */
    private fun updateResultsView(noResultView: View, viewAllButton: Button? = null, recyclerView: RecyclerView, items: List<Recipe>) {
        recyclerView.isHidden = items.isEmpty()
        noResultView.isHidden = !items.isEmpty()
        viewAllButton?.let { it.visibility = if (items.isEmpty()) View.INVISIBLE else View.VISIBLE }
    }

    //endregion

    //region Internal functions

    internal fun onFeaturedProduct(context: Context) {
        // Opens the details first, then logs the view only when a featured product exists.
        presentFeaturedProductDetails(context)
        featuredProduct?.let {
            analyticsService.logEvent(Event.VIEW_PRODUCT, bundleOf(
                    "screen" to Screen.HOME.rawValue,
                    "product_name" to it.name,
                    "outbound_link" to it.url.toString()
            )) }
    }

    /**
     * Refreshes liked states after likes change elsewhere. For the hero carousel, only the like
     * button is refreshed, not its adapter.
     */
    private fun notifyAllDataSetChanged() {
        updateFeaturedRecipe()
        mostLikedDataProvider.notifyDataSetChanged()
        seasonalDataProvider.notifyDataSetChanged()
        inspirationDataProvider.notifyDataSetChanged()
    }

    //endregion

    //region Events

    @Subscribe
    fun onFilterOptionsChange(event: FilterOptionsChangeEvent) { fetchHomeContent() }

    //endregion

    //region HomeScreenControllerDelegate

    override fun homeScreenController(recipesCollection: HomeRecipes) {
        // Titles and filters are set before the adapters reload, so any tapped seasonal or
        // inspiration cell already has its filter for analytics.
        requireView().findViewById<TextView>(R.id.textView_collection_seasonal_title).text = recipesCollection.seasonalList.name
        seasonalFilter = Filter(recipesCollection.seasonalList.id, recipesCollection.seasonalList.name)

        requireView().findViewById<TextView>(R.id.textView_collection_inspiration_title).text = recipesCollection.inspirationList.name
        inspirationFilter = Filter(recipesCollection.inspirationList.id, recipesCollection.inspirationList.name)

        // Update content
        updateResultsView(requireView().findViewById(R.id.layout_no_result_message_most_liked), null, requireView().findViewById(R.id.recyclerView_collection_most_liked), recipesCollection.mostLiked)
        // Most liked has no view-all button passed in, so only its carousel and no-result message
        // toggle.
        updateResultsView(requireView().findViewById(R.id.layout_no_result_message_seasonal), requireView().findViewById(R.id.button_collection_view_more_seasonal), requireView().findViewById(R.id.recyclerView_collection_seasonal), recipesCollection.seasonalList.recipes)
        updateResultsView(requireView().findViewById(R.id.layout_no_result_message_inspiration), requireView().findViewById(R.id.button_collection_view_more_inspiration), requireView().findViewById(R.id.recyclerView_collection_inspiration), recipesCollection.inspirationList.recipes)

        // The hero list has no empty state; it simply reloads, possibly with no items.
        featuredDataProvider.reconfigure(recipesCollection.featuredRecipes.map { RecipeViewModel(it) })
        mostLikedDataProvider.reconfigure(recipesCollection.mostLiked.map { RecipeViewModel(it) })
        seasonalDataProvider.reconfigure(recipesCollection.seasonalList.recipes.map { RecipeViewModel(it) })
        inspirationDataProvider.reconfigure(recipesCollection.inspirationList.recipes.map { RecipeViewModel(it) })
        // The hero like button is refreshed after the reload, because the visible recipe may have
        // changed.
        updateFeaturedRecipe()
    }

    //endregion

    //region RecipeControllerDelegate

    override fun recipeController(numberOfRecipes: Int) { /* ignored */}

    /**
     * This screen does not use recipe counts or paged results.
     */
    override fun recipeController(recipes: List<Recipe>, page: Int) { /* ignored */}

    /**
     * REQUEST_LIKE_RECIPE returns through onActivityResult, where the recipe is liked once login
     * succeeds.
     */
    override fun recipeController(didFailToLike: Recipe) { context?.presentPromptLogin(REQUEST_LIKE_RECIPE, didFailToLike) }

    //endregion

    //region OnActivityResult

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is ignored, so a cancelled tutorial or login changes
        // nothing.
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            // Show tutorial
            REQUEST_TUTORIAL_FINISH -> {
                // The flag is saved here, so the tutorial is not started again on later view
                // creation.
                sharedPref[SharedPrefKey.SHOWNHOMETUTORIAL] = true
                // Undoes the portrait lock set when the tutorial started.
                activity?.lockOrientationIfNeeded()
            }

            // Like recipe after login prompt
            REQUEST_LIKE_RECIPE -> {
                // Reads back the recipe that was passed to the login prompt. After a successful
                // login it is liked, and the carousels refresh when the like completes.
                val recipe: Recipe? = data?.getSerializable(SerializableKey.RECIPE)
                recipe?.let { recipeController.like(it) { notifyAllDataSetChanged() } }
            }
        }
    }

    //endregion
}
