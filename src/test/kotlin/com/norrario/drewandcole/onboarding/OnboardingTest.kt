/*
 * Walks the onboarding flow under Robolectric: the product and dietary stages of
 * OnboardingSelectionActivity, the registration form and the paged recipe grid. The stage to show
 * is passed as the ONBOARDINGSTAGE extra. Each stage writes its choices into UserService's local
 * user before starting the next screen, and the tests read them back from there. Registration
 * either saves only the name when the account fields are empty, or signs the user in; both paths
 * mark onboarding as shown in SharedPref. Asynchronous loads, row layout and sign-in are all
 * awaited with waitFor.
 */
package com.norrario.drewandcole.onboarding

import android.content.Intent
import android.view.View
import android.widget.AbsListView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.gson.JsonParser
import com.norrario.drewandcole.R
import com.norrario.drewandcole.WebViewActivity
import com.norrario.drewandcole.activities.MainActivity
import com.norrario.drewandcole.activities.onboarding.OnboardingRecipesActivity
import com.norrario.drewandcole.activities.onboarding.OnboardingRegistrationActivity
import com.norrario.drewandcole.activities.onboarding.OnboardingSelectionActivity
import com.norrario.drewandcole.activities.recipes.RecipeDetailActivity
import com.norrario.drewandcole.adapters.ArrayDataProvider
import com.norrario.drewandcole.controllers.AccountController
import com.norrario.drewandcole.enums.OnboardingStage
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.interfaces.FilterItem
import com.norrario.drewandcole.models.filters.Filter
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.services.AppDataService
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.utils.SharedPref
import com.norrario.drewandcole.viewmodels.RecipeViewModel
import com.norrario.drewandcole.views.OptionCell
import com.norrario.drewandcole.message
import com.norrario.drewandcole.waitForDialog
import com.norrario.drewandcole.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val pref get() = SharedPref(app)
    /**
     * A getter, so each use asks the Koin context for the UserService again.
     */
    private val users get() = StandAloneContext.get(UserService::class.java)

    /**
     * setup runs the screen through create, start and resume with the stage already in its intent.
     */
    private fun selection(stage: OnboardingStage) = Robolectric.buildActivity(OnboardingSelectionActivity::class.java,
        Intent(app, OnboardingSelectionActivity::class.java).putExtra("ONBOARDINGSTAGE", stage)).setup().get()

    /**
     * RecyclerView lays out rows asynchronously, so the click waits until a holder exists for this
     * position.
     */
    private fun RecyclerView.tap(position: Int) {
        waitFor { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Suppress("UNCHECKED_CAST")
    private val RecyclerView.provider get() = adapter as ArrayDataProvider<FilterItem, *>

    @Test fun productsStageWaitsForFiltersThenSavesChoicesAndOpensDietary() {
        // The start-up filter load is awaited first, so it cannot land after the removal and
        // refill the cache.
        waitFor { pref.contain(SharedPrefKey.FILTERS) }
        pref.remove(SharedPrefKey.FILTERS) // as on a first start whose filters have not arrived yet
        val screen = selection(OnboardingStage.PRODUCTS)
        val spinner = screen.findViewById<ProgressBar>(R.id.progressBar_spinner)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView_onboarding_selection)
        // With no filters cached the screen shows its spinner and an empty list.
        assertEquals(View.VISIBLE, spinner.visibility)
        assertEquals(0, list.provider.itemCount)

        // Loading again fills the cache; the screen then hides the spinner and lists id 0, the
        // "own none" option, before products 21 to 26.
        StandAloneContext.get(AppDataService::class.java).load()
        waitFor { spinner.visibility == View.GONE }
        assertEquals(listOf(0, 21, 22, 23, 24, 25, 26), list.provider.list.map { it.id })

        // Rows 1 and 2 hold products 21 and 22, and each tap adds one to the selection.
        list.tap(1); list.tap(2)
        assertEquals(listOf(21, 22), list.provider.selectedItems.map { it.id })
        list.tap(0) // "own none" drops the products
        assertEquals(listOf(0), list.provider.selectedItems.map { it.id })
        list.tap(3) // a product drops "own none"
        assertEquals(listOf(23), list.provider.selectedItems.map { it.id })

        // Next saves the selection into the local user and starts the DIETARY stage.
        screen.findViewById<Button>(R.id.button_onboarding_selection_next).performClick()
        assertEquals(listOf(23), users.localUser.products.map { it.id })
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(OnboardingSelectionActivity::class.java.name, next.component!!.className)
        assertEquals(OnboardingStage.DIETARY, next.getSerializableExtra("ONBOARDINGSTAGE"))
    }

    @Test fun dietaryStageShowsSavedChoicesAndOpensRegistration() {
        // Gluten-Free (id 44) is saved beforehand, so the screen must show it ticked at row 1 of
        // the alphabetical list.
        users.updateLocalUser(users.localUser.apply { dietary = listOf(Filter(44, "Gluten-Free")) })
        val screen = selection(OnboardingStage.DIETARY)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView_onboarding_selection)
        assertEquals(listOf("Dairy-Free", "Gluten-Free", "Pescatarian", "Vegan-Free", "Vegetarian"), list.provider.list.map { it.name })
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        assertTrue((list.findViewHolderForAdapterPosition(1) as OptionCell).isSelected)

        // Row 4 is Vegetarian; the saved list then holds 44 and 46, the earlier choice followed by
        // the new one.
        list.tap(4)
        screen.findViewById<Button>(R.id.button_onboarding_selection_next).performClick()
        assertEquals(listOf(44, 46), users.localUser.dietary.map { it.id })
        assertEquals(OnboardingRegistrationActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /**
     * Collects the registration screen's fields, the next button and its warnings for the form
     * tests.
     */
    private class Form(val screen: OnboardingRegistrationActivity) {
        val name: EditText = screen.findViewById(R.id.editText_registration_name)
        val email: EditText = screen.findViewById(R.id.editText_registration_email)
        val password: EditText = screen.findViewById(R.id.editText_registration_password)
        val confirm: EditText = screen.findViewById(R.id.editText_registration_confirm_password)
        val next = screen.findViewById<Button>(R.id.button_registration_next)
        fun tick() = listOf(R.id.checkBox_registration_terms, R.id.checkBox_registration_privacy)
            .forEach { screen.findViewById<CheckBox>(it).isChecked = true }
        /**
         * Fills a form that passes every check: a six-character password typed twice and both
         * boxes ticked.
         */
        fun fill(mail: String) { name.setText("Anna"); email.setText(mail); password.setText("secret1"); confirm.setText("secret1"); tick() }
        /** Which of the email, password and confirmation warnings show. */
        val warnings get() = listOf(R.id.textView_registration_email_warning, R.id.textView_registration_password_warning,
            R.id.textView_registration_confirm_password_warning).map { screen.findViewById<TextView>(it).visibility == View.VISIBLE }
    }

    private fun registration() = Form(Robolectric.buildActivity(OnboardingRegistrationActivity::class.java).setup().get())

    @Test fun registrationSkippedWithEmptyFieldsSavesNameAndOpensRecipes() {
        val form = registration()
        // The privacy button opens WebViewActivity with the policy address as a java.net.URL
        // extra.
        form.screen.findViewById<Button>(R.id.button_registration_privacy).performClick()
        val web = shadowOf(form.screen).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(URL("https://vendor.example/app-privacy-policy"), web.getSerializableExtra("URL"))

        // With only the name filled in, the button reads "Next" and skips registration.
        form.name.setText("Anna")
        assertEquals("Next", form.next.text.toString())
        form.next.performClick()
        // Skipping still saves the name, marks onboarding as shown and opens the recipes screen.
        assertEquals("Anna", users.localUser.name)
        assertEquals(true, pref[SharedPrefKey.SHOWNONBOARDING])
        assertEquals(OnboardingRecipesActivity::class.java.name, shadowOf(form.screen).nextStartedActivity.component!!.className)
    }

    @Test fun registrationFormStates() {
        val form = registration()
        form.name.requestFocus()
        // Any account field with text turns the button into "Register", disabled until the form is
        // valid; the partial address shows the email warning.
        form.email.setText("anna")
        assertEquals("Register", form.next.text.toString())
        assertFalse(form.next.isEnabled)
        assertEquals(listOf(true, false, false), form.warnings)
        // A three-character password warns, "abcdef" passes, and a confirmation that differs by
        // one letter warns.
        form.email.setText("anna@mail.com"); form.password.setText("abc")
        assertEquals(listOf(false, true, false), form.warnings)
        form.password.setText("abcdef"); form.confirm.setText("abcdeg")
        assertEquals(listOf(false, false, true), form.warnings)
        form.confirm.setText("abcdef")
        assertEquals(listOf(false, false, false), form.warnings)
        assertFalse(form.next.isEnabled) // terms and privacy not ticked yet
        form.tick()
        assertTrue(form.next.isEnabled)
        // Clearing all three account fields goes back to the skip path, with an enabled "Next".
        listOf(form.email, form.password, form.confirm).forEach { it.setText("") }
        assertEquals("Next", form.next.text.toString())
        assertTrue(form.next.isEnabled)
    }

    @Test fun registrationSignsInAndOpensRecipes() {
        val form = registration()
        form.fill("anna@mail.com")
        form.next.performClick()
        // Sign-in is asynchronous, so the test waits until a start has been recorded.
        waitFor { shadowOf(form.screen).peekNextStartedActivity() != null }
        assertEquals(OnboardingRecipesActivity::class.java.name, shadowOf(form.screen).nextStartedActivity.component!!.className)
        assertEquals("anna@mail.com", users.current!!.email)
        assertTrue(users.token!!.isNotEmpty())
        assertEquals(true, pref[SharedPrefKey.SHOWNONBOARDING])
    }

    @Test fun failedRegistrationShowsAlertAndStays() {
        // Registering the same address first makes the form's registration fail; clear then signs
        // out, so the form starts with no user.
        StandAloneContext.get(AccountController::class.java).register(User("x", "anna@mail.com", "secret1", false))
        waitFor { users.token != null }
        users.clear()
        val form = registration()
        form.fill("anna@mail.com")
        form.next.performClick()
        // The failure message is shown in a dialog, the screen starts nothing else and onboarding
        // stays unmarked.
        assertEquals("Email is already taken.", waitForDialog().message())
        assertNull(shadowOf(form.screen).peekNextStartedActivity())
        assertEquals(false, pref[SharedPrefKey.SHOWNONBOARDING])
    }

    @Test fun recipesGridPagesOnScrollAndOpensDetailOverMain() {
        // 120 recipes, so that a second page of 100 exists
        val data = JsonParser.parseString(File("stubs/backend/data.json").readText()).asJsonObject
        val recipes = data.getAsJsonArray("recipes")
        for (id in 14..120) recipes.add(recipes[0].deepCopy().asJsonObject.apply { addProperty("id", id) })
        val file = File.createTempFile("data", ".json").apply { writeText(data.toString()); deleteOnExit() }
        // Backend is pointed at the enlarged copy and reset afterwards; the finally block clears
        // the property so later tests use the default data.
        System.setProperty("backend.data", file.path)
        try {
            Backend.reset()
            val controller = Robolectric.buildActivity(OnboardingRecipesActivity::class.java).setup()
            val screen = controller.get()
            val grid = screen.findViewById<GridView>(R.id.gridView_recipe)
            // The first page holds 100 recipes.
            waitFor { grid.adapter.count == 100 }
            // Back from another app: the next page is still one of 100
            controller.pause().stop().restart().resume()
            val scroll = shadowOf(grid).onScrollListener
            scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
            // First visible item 90 with 10 visible out of 100 reaches the end of the grid, which
            // loads the remaining 20 recipes.
            scroll.onScroll(grid, 90, 10, 100)
            waitFor { grid.adapter.count == 120 }

            waitFor { grid.childCount > 0 }
            // Opening a recipe starts both MainActivity and RecipeDetailActivity, so the detail
            // opens over the main screen.
            grid.getChildAt(0).performClick()
            val first = (grid.adapter.getItem(0) as RecipeViewModel).recipe.id
            val started = generateSequence { shadowOf(screen).nextStartedActivity }.toList()
            assertEquals(setOf(MainActivity::class.java.name, RecipeDetailActivity::class.java.name), started.map { it.component!!.className }.toSet())
            // The intent with the RECIPE extra must carry the recipe of the cell that was clicked.
            assertEquals(first, (started.first { it.hasExtra("RECIPE") }.getSerializableExtra("RECIPE") as Recipe).id)

            screen.findViewById<Button>(R.id.button_onboarding_recipes_start).performClick()
            val main = shadowOf(screen).nextStartedActivity
            assertEquals(MainActivity::class.java.name, main.component!!.className)
            // CLEAR_TASK with NEW_TASK leaves no onboarding screen behind MainActivity.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, main.flags)
            // Gone, the screen is no longer called back
            controller.pause().stop().destroy()
            StandAloneContext.get(com.norrario.drewandcole.controllers.RecipeController::class.java).delegate { assertTrue(it !== screen) }
        } finally {
            System.clearProperty("backend.data")
        }
    }
}
