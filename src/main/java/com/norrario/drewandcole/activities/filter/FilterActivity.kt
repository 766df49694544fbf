/*
 * Lets the user choose filter options from four lists (products, dishes, ingredients,
 * inspirations) and a sort order, and shows how many recipes match. onCreate builds view models
 * from appDataService.filters and hands each list to setupRecyclerView, which wires the adapter
 * and records the list in recyclerViews; posted layout passes then shorten each list to three
 * rows. Selection state is read from recipeController.filterOptions when cells are bound, and taps
 * and the sort dialog change it before calling recipeController.apply. While the activity is a
 * delegate of the controller, count changes come back through recipeController(numberOfRecipes)
 * and update the label.
 */
package com.norrario.drewandcole.activities.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.norrario.drewandcole.R
import com.norrario.drewandcole.adapters.ArrayDataProvider
import com.norrario.drewandcole.adapters.ListViewDataSource
import com.norrario.drewandcole.controllers.RecipeController
import com.norrario.drewandcole.enums.FilterType
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.enums.SortOption
import com.norrario.drewandcole.extensions.getInt
import com.norrario.drewandcole.extensions.updateLayout
import com.norrario.drewandcole.extensions.viewModels
import com.norrario.drewandcole.interfaces.DataSourceDelegate
import com.norrario.drewandcole.interfaces.RecipeControllerDelegate
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.services.AppDataService
import com.norrario.drewandcole.utils.FilterLayoutManager
import com.norrario.drewandcole.viewmodels.FilterViewModel
import com.norrario.drewandcole.views.FilterOptionCell
import org.jetbrains.anko.wrapContent
import org.koin.android.ext.android.inject

class FilterActivity : AppCompatActivity(), RecipeControllerDelegate {

    /**
     * Both services are resolved lazily by Koin on first access.
     */
    private val recipeController: RecipeController by inject()
    private val appDataService: AppDataService by inject()

    private var recyclerViews: ArrayList<RecyclerView> = arrayListOf()
    /**
     * These four lists stay empty when appDataService.filters is null, so the matching
     * RecyclerViews show no rows.
     */
    private var products: List<FilterViewModel> = arrayListOf()
    private var dishes: List<FilterViewModel> = arrayListOf()
    private var ingredients: List<FilterViewModel> = arrayListOf()
    private var inspirations: List<FilterViewModel> = arrayListOf()
    /**
     * Re-read from the controller on every access rather than cached in the activity.
     */
    private val filterOptions
        get() = recipeController.filterOptions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        updateTotalResults(intent.getInt(SerializableKey.TOTALRECIPES))
        // Removed again in onStop and added back in onStart; while registered, count changes
        // arrive through recipeController(numberOfRecipes).
        recipeController.delegate.add(this)

        val sortBy = findViewById<TextView>(R.id.textView_filter_sort_by)
        // Same selected/label rule as updateSortOption: any sort option other than LIKES marks the
        // label as selected.
        sortBy.isSelected = filterOptions.sortOption != SortOption.LIKES
        sortBy.text = filterOptions.sortOption.label

        // Inside run, `this` is the filters object, so products and inspirations need the
        // this@FilterActivity qualifier because the filters object has properties with the same
        // names; dishes and ingredients do not clash.
        appDataService.filters?.run {
            this@FilterActivity.products = this.products.viewModels(FilterType.PRODUCTS)
            dishes = this.dishesAndDiet.viewModels(FilterType.DISHES)
            ingredients = this.keyIngredients.viewModels(FilterType.INGREDIENTS)
            this@FilterActivity.inspirations = this.inspirations.viewModels(FilterType.INSPIRATIONS)
        }

        val productsView = findViewById<RecyclerView>(R.id.recyclerView_filter_products)
        // Each setupRecyclerView call must run before the forEach below, because it is what fills
        // recyclerViews.
        setupRecyclerView(productsView, products)

        val dishesView = findViewById<RecyclerView>(R.id.recyclerView_filter_dishes)
        setupRecyclerView(dishesView, dishes)

        val ingredientView = findViewById<RecyclerView>(R.id.recyclerView_filter_ingredient)
        setupRecyclerView(ingredientView, ingredients)

        val inspirationView = findViewById<RecyclerView>(R.id.recyclerView_filter_inspiration)
        setupRecyclerView(inspirationView, inspirations)

        // Collapse each list to three rows; hide its "view more" button when everything already fits
        recyclerViews.forEach { rv ->
            rv.post {
                val refLayoutManager = rv.layoutManager
                if (refLayoutManager != null) {
                    val holder = rv.findViewHolderForAdapterPosition(0)
                    holder?.itemView?.height?.let { h ->
                        val fixedHeight = h * 3
                        rv.updateLayout {
                            updateLayoutParams {
                                height = fixedHeight

                                // A second post waits for the relayout at the fixed height before
                                // asking which item is the last visible one.
                                rv.post {
                                    // Adding 1 turns the index into a count: with 7 items and last
                                    // visible index 6 the result is 7, which equals itemCount, so
                                    // every row already fits and the button is not needed.
                                    val lastVisible = (refLayoutManager as FilterLayoutManager).findLastVisibleItemPosition() + 1
                                    if (rv.adapter?.itemCount == lastVisible) {
                                        // Finds the button that belongs to this list by comparing
                                        // rv with each of the four RecyclerViews looked up by id.
                                        val btn = when (rv) {
                                            this@FilterActivity.findViewById<RecyclerView>(R.id.recyclerView_filter_products) -> this@FilterActivity.findViewById<Button>(R.id.button_filter_viewMore_product)
                                            this@FilterActivity.findViewById<RecyclerView>(R.id.recyclerView_filter_dishes) -> this@FilterActivity.findViewById<Button>(R.id.button_filter_viewMore_dishes)
                                            this@FilterActivity.findViewById<RecyclerView>(R.id.recyclerView_filter_ingredient) -> this@FilterActivity.findViewById<Button>(R.id.button_filter_viewMore_ingredient)
                                            this@FilterActivity.findViewById<RecyclerView>(R.id.recyclerView_filter_inspiration) -> this@FilterActivity.findViewById<Button>(R.id.button_filter_viewMore_inspiration)
                                            else -> null
                                        }

                                        btn?.visibility = View.GONE
                                        rv.updateLayout {
                                            updateLayoutParams {
                                                height = wrapContent
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setupRecyclerView(recyclerView: RecyclerView, filters: List<FilterViewModel>) {
        val dataSourceDelegate = object : DataSourceDelegate<FilterViewModel, FilterOptionCell> {
            override fun onCreateItem(view: ViewGroup): FilterOptionCell {
                val rootView = LayoutInflater.from(this@FilterActivity).inflate(R.layout.cell_filter_option, view, false)
                return FilterOptionCell(rootView)
            }

            override fun didSelectItem(item: FilterViewModel, cell: FilterOptionCell) {
                // The cell's own state is flipped first and then decides whether the item is added
                // to or removed from filterOptions. apply runs on every tap, so the recipe count
                // updates through the delegate callback.
                cell.isSelected = !cell.isSelected
                if (cell.isSelected) {
                    filterOptions.add(item)
                } else {
                    filterOptions.remove(item)
                }
                recipeController.apply(filterOptions)
            }
        }

        // Binding sets selection from filterOptions, so recycled cells show the current state
        // instead of the state of a previous row.
        val cellDelegate = { cell: FilterOptionCell, data: FilterViewModel ->
            cell.isSelected = filterOptions.contains(data)
        }

        // The filters are copied into a new ArrayList for the adapter.
        val adapter = ArrayDataProvider(this@FilterActivity, ListViewDataSource(dataSourceDelegate, cellDelegate), arrayListOf(*filters.toTypedArray()))
        recyclerView.adapter = adapter
        // FilterLayoutManager is given the RecyclerView; its findLastVisibleItemPosition is what
        // onCreate uses to decide whether the button is needed.
        recyclerView.layoutManager = FilterLayoutManager(this@FilterActivity, recyclerView)
        recyclerViews.add(recyclerView)
    }

    private fun updateTotalResults(count: Int) {
        val label = findViewById<TextView>(R.id.textView_filter_recipe_count)
        label.text = getString(R.string.label_recipe_count, count)
    }

    private fun updateSortOption(option: SortOption) {
        val sortBy = findViewById<TextView>(R.id.textView_filter_sort_by)
        sortBy.isSelected = option != SortOption.LIKES
        sortBy.text = option.label
    }

    /**
     * Does by hand what onCreate does automatically when all rows already fit: hides the button
     * and lets the list grow to full height.
     */
    private fun expandRecyclerView(recyclerView: RecyclerView, button: Button) {
        button.visibility = View.GONE
        recyclerView.updateLayout {
            updateLayoutParams {
                height = wrapContent
            }
        }
    }

    /**
     * These public View-taking handlers have the signature android:onClick requires. The cast
     * throws ClassCastException if the clicked view is not a Button.
     */
    fun onViewMoreProducts(view: View) {
        expandRecyclerView(findViewById(R.id.recyclerView_filter_products), view as Button)
    }

    fun onViewMoreDishes(view: View) {
        expandRecyclerView(findViewById(R.id.recyclerView_filter_dishes), view as Button)
    }

    fun onViewMoreIngredients(view: View) {
        expandRecyclerView(findViewById(R.id.recyclerView_filter_ingredient), view as Button)
    }

    fun onViewMoreInspirations(view: View) {
        expandRecyclerView(findViewById(R.id.recyclerView_filter_inspiration), view as Button)
    }

    fun onSort(view: View) {
        // The checked index is the ordinal of the current sortOption, and the chosen index i is
        // mapped back through SortOption.values()[i], so R.array.dialog_sort_by must list its
        // entries in SortOption declaration order.
        AlertDialog.Builder(this@FilterActivity)
                .setSingleChoiceItems(R.array.dialog_sort_by, recipeController.filterOptions.sortOption.ordinal) { di, i ->
                    SortOption.values()[i].run {
                        filterOptions.sortOption = this
                        updateSortOption(this)
                    }
                    // apply runs only when an option is picked; Cancel just dismisses the dialog.
                    recipeController.apply(filterOptions)
                    di.dismiss()
                }
                .setNegativeButton(R.string.dialog_cancel) { di, _ ->
                    di.dismiss()
                }.create().show()
    }

    /**
     * After the controller clears its filters, notifyDataSetChanged rebinds every cell so
     * cellDelegate resets isSelected from filterOptions. List heights and view-more buttons are
     * left as they are.
     */
    fun onClear(view: View) {
        recipeController.clearFilters()
        recyclerViews.forEach { recyclerView ->
            recyclerView.updateLayout {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * No result is set; changes have already reached the controller through apply.
     */
    fun onDone(view: View) {
        finish()
    }

    override fun onStart() {
        super.onStart()
        recipeController.delegate.add(this)
    }

    override fun onStop() {
        super.onStop()
        // Removing the delegate on stop means a hidden screen is no longer updated with recipe
        // counts.
        recipeController.delegate.remove(this)
    }

    // RecipeControllerDelegate
    override fun recipeController(recipes: List<Recipe>, page: Int) {

    }

    override fun recipeController(numberOfRecipes: Int) {
        updateTotalResults(numberOfRecipes)
    }

    override fun recipeController(didFailToLike: Recipe) {

    }
}
