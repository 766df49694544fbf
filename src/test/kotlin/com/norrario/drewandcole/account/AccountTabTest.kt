/*
 * Checks the account tab of MainActivity and the settings lists it leads to. Signed out, the tab
 * shows the login and sign-up entries, the link buttons, the contact mail and an analytics switch
 * that writes to the local user. Signed in, it shows the email, edit details, an analytics switch
 * saved to the profile, and logout. In AccountSelectionActivity, a signed-out choice is saved to
 * the local user at once. A signed-in choice goes to the profile and closes the screen only on the
 * answer. Every done posts a FilterOptionsChangeEvent.
 */
package com.norrario.drewandcole.account

import android.content.Intent
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norrario.drewandcole.*
import com.norrario.drewandcole.activities.MainActivity
import com.norrario.drewandcole.activities.account.*
import com.norrario.drewandcole.enums.*
import com.norrario.drewandcole.models.filters.FilterOptionsChangeEvent
import com.norrario.drewandcole.services.*
import com.norrario.drewandcole.utils.SharedPref
import org.greenrobot.eventbus.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext.get
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AccountTabTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val users get() = get(UserService::class.java)

    @Test fun accountTabSignedOutThenSignedIn() {
        // Written before MainActivity is built, so the activity starts with the home tutorial
        // already marked as shown.
        SharedPref(app)[SharedPrefKey.SHOWNHOMETUTORIAL] = true
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.navigation)
        nav.selectedItemId = TabBarItem.ACCOUNT.id
        // TabBarItem keeps one fragment per tab, so the tab's view is read from the enum once the
        // tab is selected.
        val view = TabBarItem.ACCOUNT.fragment.requireView()
        // Clicks, then takes the intent that click started, or null when it started none.
        fun click(id: Int): Intent? { view.findViewById<View>(id).performClick(); return shadowOf(activity).nextStartedActivity }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_account_logged_out).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_account_logged_in).visibility)
        assertEquals(LoginActivity::class.java.name, click(R.id.button_account_login)!!.component!!.className)
        assertEquals(SignUpActivity::class.java.name, click(R.id.button_account_sign_up)!!.component!!.className)
        for (id in listOf(R.id.button_account_terms, R.id.button_account_privacy, R.id.button_account_facebook, R.id.button_account_twitter, R.id.button_account_instagram))
            assertEquals(WebViewActivity::class.java.name, click(id)!!.component!!.className)
        // Dietary and product settings are told apart by the FILTERTYPE extra: DISHES or PRODUCTS.
        assertEquals(FilterType.DISHES, click(R.id.button_account_dietary)!!.getSerializableExtra(SerializableKey.FILTERTYPE.name))
        assertEquals(FilterType.PRODUCTS, click(R.id.button_account_product)!!.getSerializableExtra(SerializableKey.FILTERTYPE.name))
        // Contact: no mail app gives the alert, with one the mail app opens
        assertNull(click(R.id.button_account_contact))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")),
            ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "mail.app"; name = "Mail" } })
        assertEquals(Intent.ACTION_SENDTO, click(R.id.button_account_contact)!!.action)

        // Analytics switch signed out goes to the local user
        val share = view.findViewById<Switch>(R.id.switch_account_analytics)
        val before = share.isChecked
        // Pressed while clicking, as a touch would be. Signed out, the new state is in the local
        // user as soon as the click returns.
        share.isPressed = true; share.performClick(); share.isPressed = false
        assertEquals(!before, users.localUser.shareAnalyticsData)

        signIn("account@test.example")
        // Switching tabs away and back makes the tab show the signed-in layout.
        nav.selectedItemId = TabBarItem.COLLECTIONS.id
        nav.selectedItemId = TabBarItem.ACCOUNT.id
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_account_logged_in).visibility)
        assertEquals("account@test.example", view.findViewById<TextView>(R.id.textView_account_email).text.toString())
        assertEquals(EditDetailsActivity::class.java.name, click(R.id.button_account_edit_details)!!.component!!.className)
        val signedIn = users.current!!.shareAnalyticsData
        // The switch is first set to the profile's value, so one click flips it to the opposite.
        // The profile saves later, hence the wait.
        share.isChecked = signedIn
        share.isPressed = true; share.performClick(); share.isPressed = false
        waitFor { users.current!!.shareAnalyticsData == !signedIn }
        view.findViewById<Button>(R.id.button_account_logout).performClick()
        assertNull(users.current)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_account_logged_out).visibility)
        controller.pause().stop().destroy()
    }

    /**
     * Counts FilterOptionsChangeEvent posts on the default EventBus. The class and method are
     * public because EventBus only calls public subscriber methods.
     */
    class Events { var count = 0; @Subscribe fun on(e: FilterOptionsChangeEvent) { count++ } }

    private fun selection(type: FilterType) = Robolectric.buildActivity(AccountSelectionActivity::class.java,
        Intent(app, AccountSelectionActivity::class.java).putExtra(SerializableKey.FILTERTYPE.name, type)).setup().get()

    private fun tap(activity: AccountSelectionActivity, position: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView_account_option)
        // Rows exist only after layout, so the looper runs until the row holder at that position
        // is there.
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test fun settingsListsSaveToLocalUserOrProfile() {
        val events = Events().also { EventBus.getDefault().register(it) }
        // The products list comes from the filters that start-up stores, so that load must be
        // finished first.
        waitFor { SharedPref(app).contain(SharedPrefKey.FILTERS) }
        val products = get(AppDataService::class.java).products
        // The local user starts with one saved product, the third in the list. It stays first in
        // the saved order, and the tapped row is added after it: 22 then 24.
        users.updateLocalUser(users.localUser.copy(products = listOf(products[2])))
        // Signed out, PRODUCTS: the saved choice is preselected; tapping another adds it
        val local = selection(FilterType.PRODUCTS)
        tap(local, 4)
        local.findViewById<View>(R.id.button_account_selection_done).performClick()
        assertEquals(listOf(22, 24), users.localUser.products.map { it.id })
        assertTrue(local.isFinishing)
        // The done press posted one FilterOptionsChangeEvent.
        assertEquals(1, events.count)

        // Signed in, DISHES: saved to the profile, closes on the answer
        signIn("diet@test.example")
        val diets = selection(FilterType.DISHES)
        assertEquals("Dietary needs", diets.findViewById<TextView>(R.id.textView_option_list_title).text.toString())
        tap(diets, 0)
        diets.findViewById<View>(R.id.button_account_selection_done).performClick()
        // Signed in, the screen waits for the profile answer, so it is still open right after the
        // click.
        assertFalse(diets.isFinishing)
        waitFor { diets.isFinishing }
        assertEquals(listOf(43), users.current!!.dietary.map { it.id })
        assertEquals(2, events.count)

        // An expired token: the alert asks to log in again and the screen stays
        SharedPref(app)[SharedPrefKey.USERTOKEN] = "expired"
        val expired = selection(FilterType.DISHES)
        expired.findViewById<View>(R.id.button_account_selection_done).performClick()
        // The event is posted even though this save is refused, raising the count to 3.
        waitFor { events.count == 3 }
        assertEquals(app.getString(R.string.alert_relogin), waitForDialog().message())
        assertFalse(expired.isFinishing)
        // Unregistered so the counter does not outlive this test.
        EventBus.getDefault().unregister(events)
    }
}
