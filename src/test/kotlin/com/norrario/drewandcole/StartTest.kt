/*
 * Checks the splash screen and the start-up load under Robolectric. The splash screen greets by
 * the Calendar's timeOfDay. For a new user it offers a start button that opens onboarding at the
 * products stage. On a large screen, a returning user gets no button and is moved to MainActivity
 * without a tap. Start-up alone, with no screen launched, writes filters and featured products to
 * SharedPref and makes the application the notification delegate.
 */
package com.norrario.drewandcole

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.norrario.drewandcole.activities.MainActivity
import com.norrario.drewandcole.activities.SplashScreenActivity
import com.norrario.drewandcole.activities.onboarding.OnboardingSelectionActivity
import com.norrario.drewandcole.enums.OnboardingStage
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.enums.TimeOfDay
import com.norrario.drewandcole.extensions.getData
import com.norrario.drewandcole.models.filters.FilterCategory
import com.norrario.drewandcole.services.NotificationService
import com.norrario.drewandcole.utils.SharedPref
import com.norrario.drewandcole.extensions.timeOfDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test fun launcherShowsGreetingAndStartOnFirstRun() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
        // The expected values are worked out from the clock when the test runs, so they follow
        // that hour. For example, at 11 the greeting is GOOD MORNING and at 12 it is GOOD
        // AFTERNOON.
        val tod: TimeOfDay = Calendar.getInstance().timeOfDay
        assertEquals("GOOD ${tod.name}", splash.findViewById<TextView>(R.id.textView_greeting).text.toString())
        // createdFromResId is the resource id Robolectric recorded for the drawable. It is
        // compared with the image resource of the time of day.
        assertEquals(tod.image, shadowOf(splash.findViewById<ImageView>(R.id.imageView_splash).drawable).createdFromResId)
        val start = splash.findViewById<Button>(R.id.button_start)
        assertEquals(View.VISIBLE, start.visibility)
        start.performClick()
        // The intent the click started is read back here. The onboarding stage travels in it as a
        // serializable extra under ONBOARDINGSTAGE.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(OnboardingSelectionActivity::class.java.name, next.component!!.className)
        assertEquals(OnboardingStage.PRODUCTS, next.getSerializableExtra("ONBOARDINGSTAGE"))
    }

    /**
     * With the large qualifier, the expected image is tabletImage rather than image.
     */
    @Config(qualifiers = "large")
    @Test fun returningUserOnTabletMovesOnToMainByItself() {
        // Set before the activity is built, so the splash screen sees a user who has already been
        // through onboarding.
        SharedPref(RuntimeEnvironment.getApplication())[SharedPrefKey.SHOWNONBOARDING] = true
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        assertEquals(Calendar.getInstance().timeOfDay.tabletImage,
            shadowOf(splash.findViewById<ImageView>(R.id.imageView_splash).drawable).createdFromResId)
        assertEquals(View.GONE, splash.findViewById<Button>(R.id.button_start).visibility)
        // The move to MainActivity does not come at once. The loop runs the main looper until a
        // start is queued, and peek leaves that start for the next line to take.
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test fun timeOfDayBoundaries() {
        // Hours 0 to 11 are morning, 12 to 16 afternoon and 17 to 23 evening. Both ends of each
        // range are listed, so the pairs 11/12 and 16/17 pin where the value switches.
        val expected = mapOf(0 to TimeOfDay.MORNING, 11 to TimeOfDay.MORNING, 12 to TimeOfDay.AFTERNOON,
            16 to TimeOfDay.AFTERNOON, 17 to TimeOfDay.EVENING, 23 to TimeOfDay.EVENING)
        expected.forEach { (hour, tod) ->
            val c = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hour) }
            assertEquals("hour $hour", tod, c.timeOfDay)
        }
    }

    @Test fun startLoadsFiltersAndFeaturedProductsFromTheBackend() {
        val app = RuntimeEnvironment.getApplication()
        val pref = SharedPref(app)
        // No activity is built in this test, so the two entries can only come from work begun with
        // the application. The loop runs the looper until both exist.
        waitFor { pref.contain(SharedPrefKey.FILTERS) && pref.contain(SharedPrefKey.FEATUREDPRODUCTS) }
        val filters = pref.getData(SharedPrefKey.FILTERS, FilterCategory::class.java)!!
        // List equality checks order as well as contents, so 55 must come third.
        assertEquals(listOf(43, 44, 55, 45, 46), filters.dishesAndDiet.map { it.id })
        assertEquals(3, pref.getData(SharedPrefKey.FEATUREDPRODUCTS, FeaturedProducts::class.java)!!.products.size)
        // Notifications are set up with the application as the receiver of opened recipes
        assertSame(app, StandAloneContext.get(NotificationService::class.java).delegate)
    }
}
