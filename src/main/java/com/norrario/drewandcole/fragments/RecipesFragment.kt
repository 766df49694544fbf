/*
 * Shows a paged grid of recipes with a search bar and removable filter chips, all driven by a
 * shared RecipeController. User actions call into the controller: search text, closing a chip, the
 * filter screen and scrolling to the end of the grid. The controller answers through the
 * RecipeControllerDelegate callbacks at the bottom, which rebuild the grid, the chips and the
 * recipe count. The fragment joins the controller's delegate collection when its tab appears or
 * the activity resumes, and leaves it when it disappears or opens a recipe. Every setup step
 * dereferences view!!, so they belong in onViewCreated, before any appear or resume callback.
 */
package com.norrario.drewandcole.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.norrario.drewandcole.R
import com.norrario.drewandcole.REQUEST_LIKE_RECIPE
import com.norrario.drewandcole.activities.filter.FilterActivity
import com.norrario.drewandcole.activities.recipes.RecipeDetailActivity
import com.norrario.drewandcole.adapters.ArrayDataProvider
import com.norrario.drewandcole.adapters.GridViewAdapter
import com.norrario.drewandcole.adapters.ListViewDataSource
import com.norrario.drewandcole.analytics.AnalyticsService
import com.norrario.drewandcole.analytics.Event
import com.norrario.drewandcole.analytics.ScreenView
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.enums.RecipeQuery
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.enums.TabBarItem
import com.norrario.drewandcole.extensions.getSerializable
import com.norrario.drewandcole.extensions.hideKeyboard
import com.norrario.drewandcole.extensions.presentPromptLogin
import com.norrario.drewandcole.extensions.isHidden
import com.norrario.drewandcole.extensions.showKeyboard
import com.norrario.drewandcole.extensions.stop
import com.norrario.drewandcole.extensions.switchTab
import com.norrario.drewandcole.interfaces.DataSourceDelegate
import com.norrario.drewandcole.interfaces.FragmentActivityListener
import com.norrario.drewandcole.interfaces.RecipeControllerDelegate
import com.norrario.drewandcole.interfaces.applyUserFilters
import com.norrario.drewandcole.models.filters.FilterOptions
import com.norrario.drewandcole.models.filters.FilterOptionsChangeEvent
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.utils.FilterLayoutManager
import com.norrario.drewandcole.viewmodels.FilterViewModel
import com.norrario.drewandcole.viewmodels.RecipeViewModel
import com.norrario.drewandcole.views.FilterLabelCell
import com.norrario.drewandcole.views.RecipeCell
import java.util.Timer
import kotlin.concurrent.schedule
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onFocusChange
import org.jetbrains.anko.sdk27.coroutines.onKey
import org.koin.android.ext.android.inject

class RecipesFragment: Fragment(), FragmentActivityListener, RecipeControllerDelegate {
    internal val recipeController: RecipeController by inject()
    internal val userService: UserService by inject()
    private val analyticsService: AnalyticsService by inject()
    private lateinit var recipesAdapter: GridViewAdapter<RecipeViewModel, RecipeCell>
    private lateinit var filtersDataSource: ListViewDataSource<FilterViewModel, FilterLabelCell>
    private lateinit var filtersDataProvider: ArrayDataProvider<FilterViewModel, FilterLabelCell>
    /**
     * True only while the grid is not idle, so a next page is requested by the user scrolling and
     * not by a layout pass that happens to report the last row.
     */
    private var shouldLoadMoreItems = false
    /**
     * Pending delayed search; each text change replaces it and Enter cancels it.
     */
    internal var timer: Timer? = null
    /**
     * Last count reported by the controller; it is passed to FilterActivity as an extra.
     */
    private var totalRecipes = 0

    /**
     * Needs a live view, because view!! throws once the view is destroyed.
     */
    private fun setTotalRecipes(value: Int) {
        totalRecipes = value
        view!!.findViewById<TextView>(R.id.textView_recipes_recipe_count)?.text = getString(R.string.label_recipe_count, value)
    }

    /**
     * Filter options captured when page 1 last arrived; refetch compares them with ==.
     */
    internal var filterOptions = FilterOptions()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_recipes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Search listeners are attached before the adapters exist; no search can run until the
        // user types.
        setupSearchController()
        setupRecipesAdapter()
        setupFiltersAdapter()

        // setup gridview
        view.findViewById<GridView>(R.id.gridView_recipe).setOnScrollListener(object: AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // Example: firstVisibleItem 10 plus visibleItemCount 6 equals totalItemCount 16,
                // so the last cell is on screen and the next page is requested. An empty grid and
                // a fetch already running both skip the request.
                if (shouldLoadMoreItems && totalItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount && !recipeController.isFetching) {
                    recipeController.get()
                }
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                shouldLoadMoreItems = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE

                // dismiss keyboard
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && this@RecipesFragment.view!!.findViewById<EditText>(R.id.editText_recipes_search).isFocused) {
                    activity?.hideKeyboard(view)
                }
            }
        })

        // setup buttons
        view.findViewById<Button>(R.id.button_all_recipes).onClick { switchTab(TabBarItem.RECIPES) }
        view.findViewById<Button>(R.id.button_liked_recipes).onClick { switchTab(TabBarItem.LIKED) }

        // setup filter action
        view.findViewById<ImageButton>(R.id.button_recipes_filter).onClick {
            // The count is keyed by the enum constant's name.
            startActivity(context?.intentFor<FilterActivity>(SerializableKey.TOTALRECIPES.name to totalRecipes))
        }

        // The same call runs when a FilterOptionsChangeEvent arrives.
        recipeController.applyUserFilters()
    }

    override fun onStart() {
        super.onStart()
        // onStart can run again while the fragment is still registered, for example after onStop
        // without onDestroyView, and EventBus rejects a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Filter changes reach the fragment only while it has a view; onStart registers it again.
        EventBus.getDefault().unregister(this)
    }

    override fun onFragmentAppear(tab: TabBarItem) {
        recipeController.delegate.add(this)
        // Any tab other than RECIPES selects the liked query. It is set before refetch so that
        // refetch's LIKED check sees the new value.
        recipeController.query = if (tab == TabBarItem.RECIPES) RecipeQuery.ALL else RecipeQuery.LIKED
        view!!.findViewById<Button>(R.id.button_all_recipes).isSelected = tab == TabBarItem.RECIPES
        view!!.findViewById<Button>(R.id.button_liked_recipes).isSelected = tab == TabBarItem.LIKED
        refetch()

        // Restores the search header with the controller's keyword, so an active search survives
        // switching tabs.
        if (recipeController.filterOptions.keyword != null) {
            showSearchView(true, recipeController.filterOptions.keyword)
        } else {
            showSearchView(false)
        }

        // prompt login
        if (tab == TabBarItem.LIKED && userService.current == null) {
            context?.presentPromptLogin()
        }
        // The cast throws if the fragment has no activity.
        analyticsService.setScreenName(activity as Activity, if (recipeController.query == RecipeQuery.ALL) ScreenView.ALL_RECIPES else ScreenView.LIKE_RECIPES)
    }

    override fun onActivityResume() {
        // Re-adds the delegate that didSelectItem removed when a recipe was opened.
        recipeController.delegate.add(this)
        refetch()
        analyticsService.setScreenName(activity as Activity, if (recipeController.query == RecipeQuery.ALL) ScreenView.ALL_RECIPES else ScreenView.LIKE_RECIPES)
    }

    override fun onFragmentDisappear() {
        recipeController.delegate.remove(this)
    }

    /**
     * Does nothing while a fetch is running. It only rebinds existing cells when there are items,
     * the filters equal the page-1 snapshot and the query is not LIKED. The liked list is always
     * reloaded. Example: returning to All recipes with unchanged filters calls
     * notifyDataSetChanged, so each cell re-reads its liked state.
     */
    private fun refetch() {
        if (!recipeController.isFetching) {
            val filterIsTheSame = filterOptions == recipeController.filterOptions
            if (recipesAdapter.items.isNotEmpty() && filterIsTheSame && recipeController.query != RecipeQuery.LIKED) {
                // refresh cells if filter is the same
                this.recipesAdapter.notifyDataSetChanged()
            } else {
                // refetch
                recipeController.refetch()
            }
        }
    }

    private fun setupRecipesAdapter() {
        // setup recipesAdapter
        this.recipesAdapter = GridViewAdapter(object : DataSourceDelegate<RecipeViewModel, RecipeCell> {
            override fun onCreateItem(view: ViewGroup): RecipeCell = RecipeCell(LayoutInflater.from(context).inflate(R.layout.cell_recipe, view, false))

            override fun didSelectItem(item: RecipeViewModel, cell: RecipeCell) {
                context?.let {
                    // Leaving the delegate set means no results reach this fragment while the
                    // detail screen is open, until onActivityResume.
                    startActivity(it.intentFor<RecipeDetailActivity>(SerializableKey.RECIPE.name to item.recipe))
                    recipeController.delegate.remove(this@RecipesFragment)
                    analyticsService.logEvent(
                            Event.VIEW,
                            bundleOf("recipe" to item.recipe.title, "list" to if (recipeController.filterOptions.keyword != null) "search results" else if (recipeController.query == RecipeQuery.ALL) ScreenView.ALL_RECIPES.rawValue else ScreenView.LIKE_RECIPES.rawValue)
                    )
                }
            }
        }, { cell, item -> cell.configure(item)
             // Liked state is read from userService on every bind, which is why rebinding is
             // enough to refresh hearts.
             cell.liked = userService.likedRecipes.contains(item.id)
             // The button's selected state takes whatever like returns, so a failed like shows as
             // unselected.
             cell.likeButton.setOnClickListener { cell.likeButton.isSelected = recipeController.like(item.recipe) } })
        view!!.findViewById<GridView>(R.id.gridView_recipe).adapter = recipesAdapter
    }

    private fun setupFiltersAdapter() {
        // setup filters adapter
        val datasourceDelegate = object : DataSourceDelegate<FilterViewModel, FilterLabelCell> {
            override fun onCreateItem(view: ViewGroup): FilterLabelCell = FilterLabelCell(LayoutInflater.from(context).inflate(R.layout.cell_filter_label, view, false))
            // Tapping a chip does nothing; only its close action matters.
            override fun didSelectItem(item: FilterViewModel, cell: FilterLabelCell) {}
        }
        filtersDataSource = ListViewDataSource(datasourceDelegate, { cell, item -> cell.configure(item)
            // Removes the filter from the controller's own options and reapplies them. The new
            // page 1 then rebuilds the chips through the delegate.
            cell.onClose = { recipeController.filterOptions.remove(item); recipeController.apply(recipeController.filterOptions) } })

        // The provider and the layout manager are created only when a context is available.
        context?.let {
            view!!.findViewById<RecyclerView>(R.id.recyclerView_filters).layoutManager = FilterLayoutManager(it, view!!.findViewById<RecyclerView>(R.id.recyclerView_filters))
            filtersDataProvider = ArrayDataProvider(it, filtersDataSource)
            // Stable ids let the RecyclerView keep chip views matched to items across reconfigure.
            filtersDataProvider.setHasStableIds(true)
            view!!.findViewById<RecyclerView>(R.id.recyclerView_filters).adapter = filtersDataProvider
        }
    }

    private fun setupSearchController() {
        // open search
        view!!.findViewById<Button>(R.id.button_recipes_search).onClick {
            showSearchView(true)
        }

        // close search
        view!!.findViewById<ImageButton>(R.id.button_recipes_search_close).onClick {
            // clear search
            showSearchView(false)
            // Clears the keyword in the controller. Emptying the field in showSearchView also
            // schedules a delayed empty search.
            recipeController.search(null)
        }

        view!!.findViewById<Button>(R.id.button_recipes_clear).onClick {
            // Emptying the field fires the TextWatcher, so 500 ms later performSearch("") clears
            // the keyword as well.
            view!!.findViewById<EditText>(R.id.editText_recipes_search).text = null
            recipeController.clearFilters()
        }

        // text changes
        view!!.findViewById<EditText>(R.id.editText_recipes_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Debounce. Example: typing "soup" fires four changes, each cancelling the previous
            // timer, so only performSearch("soup") runs, 500 ms after the last key. Timer tasks
            // run on a background thread, hence the hop to the UI thread, which is skipped if the
            // activity is gone.
            override fun afterTextChanged(s: Editable?) {
                // restart delayed search task
                timer?.cancel()
                // The text is copied now, so the task searches what was typed at this moment.
                val text = s?.toString() ?: ""
                timer = Timer().apply {
                    schedule(500) { activity?.runOnUiThread { performSearch(text) } }
                }
            }
        })

        // focus changes
        view!!.findViewById<EditText>(R.id.editText_recipes_search).onFocusChange { v, hasFocus ->
            if (hasFocus) {
                activity?.showKeyboard(v)
            } else {
                activity?.hideKeyboard(v)
            }
        }

        // on click search
        view!!.findViewById<EditText>(R.id.editText_recipes_search).onKey { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_UP) {
                // stop delayed search task
                timer?.cancel()
                // search
                performSearch((v as EditText).text.toString())
            }
        }
    }

    /**
     * Empty text becomes a null keyword, which clears the search instead of searching for "". Only
     * non-empty searches are logged. The filters are joined by joinToString's default ", ", for
     * example "vegan, dessert".
     */
    internal fun performSearch(text: String) {
        val keyword = if (text.isEmpty()) null else text
        recipeController.search(keyword)
        if (text.isNotEmpty()) {
            analyticsService.logEvent(
                    Event.SEARCH,
                    bundleOf("search_term" to keyword, "filters" to if (recipeController.filterOptions.viewModels.isNotEmpty()) recipeController.filterOptions.viewModels.joinToString { it.category.query } else "", "screen" to "search results")
            )
        }
    }

    /**
     * Toggles between the search header and the recipe header. Setting or clearing the text fires
     * the TextWatcher, so both branches schedule a delayed search with that text. Requesting focus
     * shows the keyboard through the focus listener.
     */
    private fun showSearchView(visible: Boolean, text: String? = null) {
        view!!.findViewById<FrameLayout>(R.id.layout_search_header).isHidden = !visible // hide search view
        view!!.findViewById<RelativeLayout>(R.id.layout_recipe_header).isHidden = visible // show recipe view
        // update searchbar state
        if (visible) {
            view!!.findViewById<EditText>(R.id.editText_recipes_search).requestFocus()
            view!!.findViewById<EditText>(R.id.editText_recipes_search).setText(text)
        } else {
            view!!.findViewById<EditText>(R.id.editText_recipes_search).text = null
        }
    }

    // Subscriptions
    @Subscribe
    fun onFilterOptionsChange(event: FilterOptionsChangeEvent) {
        // Reapplies the stored user filters; results arrive through the delegate as page 1.
        recipeController.applyUserFilters()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_LIKE_RECIPE is the request code passed to presentPromptLogin when a like fails.
        // Success means the user logged in, so the like is retried.
        if (requestCode == REQUEST_LIKE_RECIPE && resultCode == Activity.RESULT_OK) {
            (data?.getSerializable(SerializableKey.RECIPE) as Recipe?)?.let {
                // After a successful retry, rebinding the cells redraws their liked state.
                recipeController.like(it) { recipesAdapter.notifyDataSetChanged() }
            }
        }
    }

    // MARK: - RecipeControllerDelegate
    override fun recipeController(numberOfRecipes: Int) = setTotalRecipes(numberOfRecipes)
    /**
     * Page 1 replaces the grid, takes a new filter snapshot and rebuilds the chips, hiding the
     * grid or the chip row when empty. Later pages go to configure and leave the chips unchanged.
     * The no-result message follows whatever the adapter holds afterwards.
     */
    override fun recipeController(recipes: List<Recipe>, page: Int) {
        view?.findViewById<ProgressBar>(R.id.progress_bar_spinner)?.stop()
        val items = recipes.map(::RecipeViewModel)
        if (page == 1) {
            recipesAdapter.reconfigure(items)
            filterOptions = recipeController.filterOptions
            filtersDataProvider.reconfigure(filterOptions.viewModels)
            view?.findViewById<GridView>(R.id.gridView_recipe)?.isHidden = items.isEmpty()
            view?.findViewById<RecyclerView>(R.id.recyclerView_filters)?.isHidden = filtersDataProvider.itemCount == 0
        } else {
            recipesAdapter.configure(items)
        }
        view?.findViewById<LinearLayout>(R.id.layout_no_result_message)?.isHidden = recipesAdapter.items.isNotEmpty()
    }
    /**
     * Passes the recipe and REQUEST_LIKE_RECIPE so that onActivityResult can retry the like after
     * login.
     */
    override fun recipeController(didFailToLike: Recipe) {
        context?.presentPromptLogin(REQUEST_LIKE_RECIPE, didFailToLike)
    }
}
