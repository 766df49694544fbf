/*
 * Runs one onboarding selection step, either PRODUCTS or DIETARY as given by the stage extra in
 * the launching intent, and lists that stage's filter items from AppDataService in a RecyclerView.
 * On creation the adapter is built, the user's saved choices for the stage are marked selected,
 * and a spinner runs if no items have loaded yet. Taps toggle selection in the data provider.
 * onNext writes the selection back to the local user and opens the DIETARY step after PRODUCTS,
 * otherwise the registration screen.
 */
package com.norrario.drewandcole.activities.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrario.drewandcole.R
import com.norrario.drewandcole.adapters.ArrayDataProvider
import com.norrario.drewandcole.adapters.ListViewDataSource
import com.norrario.drewandcole.enums.OnboardingStage
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.extensions.getSerializable
import com.norrario.drewandcole.extensions.start
import com.norrario.drewandcole.extensions.stop
import com.norrario.drewandcole.interfaces.AppDataServiceDelegate
import com.norrario.drewandcole.interfaces.DataSourceDelegate
import com.norrario.drewandcole.interfaces.FilterItem
import com.norrario.drewandcole.models.filters.Filter
import com.norrario.drewandcole.models.filters.FilterCategory
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.services.AppDataService
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.views.OptionCell

import org.jetbrains.anko.intentFor
import org.koin.android.ext.android.inject

class OnboardingSelectionActivity : AppCompatActivity(), AppDataServiceDelegate {
    private val appDataService by inject<AppDataService>()
    private val userService by inject<UserService>()
    /**
     * Fetched once on first access, so onNext changes and saves the same User object that supplied
     * the preselected items.
     */
    private val user: User by lazy { userService.localUser }

    /**
     * Looked up on every access by a different view id per stage, since each stage inflates its
     * own layout.
     */
    val progressBar: ProgressBar
        get() =
        if (stage == OnboardingStage.PRODUCTS) { findViewById<ProgressBar>(R.id.progressBar_spinner) }
        else { findViewById<ProgressBar>(R.id.progress_bar_spinner) }

    private lateinit var dataProvider: ArrayDataProvider<FilterItem, OptionCell>
    private lateinit var dataSource: ListViewDataSource<FilterItem, OptionCell>

    /**
     * Read from the intent on every access, so every stage-dependent property follows the
     * launching intent.
     */
    private val stage: OnboardingStage
        get() = intent.getSerializable(SerializableKey.ONBOARDINGSTAGE) as OnboardingStage
    private val deselectWhenTapFirstItem: Boolean
        get() = stage == OnboardingStage.PRODUCTS
    private val items: List<FilterItem>
        get() =
        if (stage == OnboardingStage.PRODUCTS) appDataService.products
        else appDataService.dishesAndDiet
    private val selectedItems: List<Filter>
        get() =
        if (stage == OnboardingStage.PRODUCTS) user.products else user.dietary

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(stage.layout)

        appDataService.delegate = this
        setupAdapter()

        // Must come after setupAdapter, because dataProvider is lateinit and would throw if read
        // before it is assigned.
        for (filter in selectedItems) dataProvider.notifySelected(filter)

        // An empty list means data is still loading; the spinner stops in the appDataService
        // callback below.
        if (items.isEmpty()) progressBar.start()
    }

    private fun setupAdapter() {
        dataSource = ListViewDataSource(
            object : DataSourceDelegate<FilterItem, OptionCell> {
                override fun onCreateItem(view: ViewGroup): OptionCell {
                    return OptionCell(LayoutInflater.from(this@OnboardingSelectionActivity).inflate(R.layout.cell_option, view, false))
                }

                override fun didSelectItem(item: FilterItem, cell: OptionCell) {
                    // In the PRODUCTS stage, deselectAll is called with the tapped item before
                    // that item's own state is flipped.
                    if (deselectWhenTapFirstItem) dataProvider.deselectAll(item)
                    cell.isSelected = !cell.isSelected

                    if (cell.isSelected) dataProvider.notifySelected(item)
                    else dataProvider.notifyDeselect(item)
                }
            }, { cell, filterItem -> cell.isSelected = dataProvider.selectedItems.contains(filterItem) })

        // The items are copied into a new ArrayList, so the provider works on its own list.
        dataProvider = ArrayDataProvider(this, dataSource, ArrayList(items))

        findViewById<RecyclerView>(R.id.recyclerView_onboarding_selection).adapter = dataProvider
        findViewById<RecyclerView>(R.id.recyclerView_onboarding_selection).layoutManager = LinearLayoutManager(this)
    }

    private fun performNextStage() {
        if (stage == OnboardingStage.PRODUCTS) {
            startActivity(intentFor<OnboardingSelectionActivity>(SerializableKey.ONBOARDINGSTAGE.name to OnboardingStage.DIETARY))
        }
        else startActivity(intentFor<OnboardingRegistrationActivity>())
    }
    fun onNext(view: View) {
        // Snapshot of the current selection, stored as products or dietary to match the stage.
        val list = dataProvider.selectedItems.toList() as List<Filter>

        if (stage == OnboardingStage.PRODUCTS) user.products = list
        else user.dietary = list

        userService.updateLocalUser(user)

        performNextStage()
    }

    override fun appDataService(filters: FilterCategory) {
        // Only an empty list is filled, so a later callback leaves an already shown list and its
        // selections untouched.
        if (dataProvider.itemCount == 0) {
            dataProvider.reconfigure(items)
            progressBar.stop()
        }
    }
}
