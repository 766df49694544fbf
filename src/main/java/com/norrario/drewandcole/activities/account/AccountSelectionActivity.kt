/*
 * Lets the user pick products or dish and diet options from a list and saves the choice into the
 * user's profile. The filter type is read from the launching intent on each access. It decides
 * which catalog list is shown and which user field is preselected and then replaced.
 * ArrayDataProvider holds the selection, while ListViewDataSource binds each OptionCell from it
 * and sends taps to the delegate built in configureOptionsAdapter. onDone either sends the changed
 * user through ProfileController, with the result arriving in profileControllerUpdated, or stores
 * it locally and closes at once.
 */
package com.norrario.drewandcole.activities.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrario.drewandcole.R
import com.norrario.drewandcole.adapters.ArrayDataProvider
import com.norrario.drewandcole.adapters.ListViewDataSource
import com.norrario.drewandcole.analytics.AnalyticsService
import com.norrario.drewandcole.analytics.Event
import com.norrario.drewandcole.controllers.ProfileController
import com.norrario.drewandcole.enums.FilterType
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.extensions.getSerializable
import com.norrario.drewandcole.extensions.lockOrientationIfNeeded
import com.norrario.drewandcole.extensions.showAlertDialog
import com.norrario.drewandcole.interfaces.DataSourceDelegate
import com.norrario.drewandcole.interfaces.FilterItem
import com.norrario.drewandcole.interfaces.ProfileControllerDelegate
import com.norrario.drewandcole.models.filters.Filter
import com.norrario.drewandcole.models.filters.FilterOptionsChangeEvent
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.network.NetworkError
import com.norrario.drewandcole.services.AppDataService
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.views.OptionCell
import kotlinx.android.synthetic.main.activity_account_selection.*
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

class AccountSelectionActivity : AppCompatActivity(), ProfileControllerDelegate {

    private val itemType get() = intent.getSerializable<FilterType>(SerializableKey.FILTERTYPE)
    /**
     * When true, every tap first calls deselectAll with the tapped item before the tapped cell is
     * toggled.
     */
    private val deselectWhenTapFirstItem get() = itemType == FilterType.PRODUCTS

    /** SERVICES */
    private val appDataService : AppDataService by inject()
    private val userService : UserService by inject()
    private val profileController : ProfileController by inject()
    private val analyticsService : AnalyticsService by inject()

    private lateinit var dataSource: ListViewDataSource<FilterItem, OptionCell>
    private lateinit var dataProvider: ArrayDataProvider<FilterItem, OptionCell>

    /**
     * Prefers the signed-in user and falls back to the locally stored one.
     */
    val user get() = userService.current ?: userService.localUser
    /**
     * Any type other than PRODUCTS shows dishesAndDiet, and selectedItems below then uses the
     * dietary field.
     */
    private val items get() = if(itemType == FilterType.PRODUCTS) appDataService.products else appDataService.dishesAndDiet
    private val selectedItems get() = if(itemType == FilterType.PRODUCTS) user.products else user.dietary

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_selection)
        lockOrientationIfNeeded()

        // Set before any update can start, so the result of updateProfile comes back to this
        // activity.
        profileController.delegate = this

        // Only DISHES swaps in the dietary texts; other types keep the layout's own title and
        // subtitle.
        if (itemType == FilterType.DISHES) {
            textView_option_list_title.text = getString(R.string.title_settings_dietary)
            textView_option_list_subtitle.text = getString(R.string.subtitle_settings_dietary)
        }

        configureOptionsAdapter()

        // Must run after configureOptionsAdapter, because dataProvider is lateinit and reading it
        // earlier throws.
        selectedItems.forEach { dataProvider.notifySelected(it) }
    }

    private fun configureOptionsAdapter() {

        val delegate = object : DataSourceDelegate<FilterItem, OptionCell> {

            override fun onCreateItem(parent: ViewGroup): OptionCell {
                val view = LayoutInflater.from(this@AccountSelectionActivity).inflate(R.layout.cell_option, parent, false)
                return OptionCell(view)
            }

            override fun didSelectItem(item: FilterItem, view: OptionCell) {
                if (deselectWhenTapFirstItem) {
                    dataProvider.deselectAll(item)
                }

                // The cell's new state decides whether the item is added to or removed from the
                // provider's selection.
                view.isSelected =  ! view.isSelected

                if (view.isSelected) {
                    dataProvider.notifySelected(item)
                } else {
                    dataProvider.notifyDeselect(item)
                }
            }
        }

        // The binder reads dataProvider, which is assigned only on the next statement; binding
        // happens after the adapter is attached, so the field is set by then.
        dataSource = ListViewDataSource(delegate) { optionCell, option ->
            optionCell.isSelected = dataProvider.selectedItems.contains(option)
        }

        // The ArrayList constructor copies items, so the list is built once and holds that
        // moment's catalog.
        dataProvider = ArrayDataProvider(this, dataSource, ArrayList<FilterItem>(items))

        recyclerView_account_option.adapter = dataProvider
        recyclerView_account_option.layoutManager = LinearLayoutManager(this)
    }

    fun onDone(view: View) {
        // Takes a snapshot of the current selection, which replaces the matching user field as a
        // whole.
        val _selectedItems = dataProvider.selectedItems.toList() as List<Filter>
        val updatedUser = if (itemType == FilterType.PRODUCTS) {
            user.copy(products = _selectedItems)
        } else {
            user.copy(dietary = _selectedItems)
        }

        // A signed-in user is saved through the controller, and closing waits for its callback;
        // otherwise the change is stored locally and the activity closes here.
        if (userService.current != null) {
            profileController.updateProfile(updatedUser)
        } else {
            userService.updateLocalUser(updatedUser)

            EventBus.getDefault().post(FilterOptionsChangeEvent())
            finish()
        }

        // Logged only for a non-empty selection, and before any remote result is known; names are
        // joined with ", ", so "A" and "B" give "A, B".
        if(_selectedItems.isNotEmpty()) {
            if(itemType == FilterType.PRODUCTS) {
                analyticsService.logEvent(Event.PRODUCT, bundleOf(
                        "screen" to "Product settings",
                        "product_settings"  to _selectedItems.joinToString { it.name}
                ))
            } else {
                analyticsService.logEvent(Event.DIETARY, bundleOf(
                        "screen" to "Dietary Requirements",
                        "dietary_req" to _selectedItems.joinToString { it.name}
                ))
            }
        }
    }

    /**
     * The event is posted even on error, but the screen only closes when there is no error;
     * otherwise an alert shows the error message.
     */
    override fun profileControllerUpdated(user: User, error: NetworkError?) {

        // Notify about the updated list; finish unless there was an error
        EventBus.getDefault().post(FilterOptionsChangeEvent())
        error?.let{
            showAlertDialog(it.message, getString(R.string.alert_relogin))
        } ?: run {
            finish()
        }
    }
}
