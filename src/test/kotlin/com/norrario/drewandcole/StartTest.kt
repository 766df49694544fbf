package com.norrario.drewandcole

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.norrario.drewandcole.activities.SplashScreenActivity
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.enums.TimeOfDay
import com.norrario.drewandcole.extensions.getData
import com.norrario.drewandcole.models.filters.FilterCategory
import com.norrario.drewandcole.utils.SharedPref
import com.norrario.drewandcole.extensions.timeOfDay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test fun launcherShowsGreetingAndStartOnFirstRun() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
        val tod: TimeOfDay = Calendar.getInstance().timeOfDay
        assertEquals("GOOD ${tod.name}", splash.findViewById<TextView>(R.id.textView_greeting).text.toString())
        assertEquals(View.VISIBLE, splash.findViewById<Button>(R.id.button_start).visibility)
    }

    @Test fun startLoadsFiltersAndFeaturedProductsFromTheBackend() {
        val pref = SharedPref(RuntimeEnvironment.getApplication())
        waitFor { pref.contain(SharedPrefKey.FILTERS) && pref.contain(SharedPrefKey.FEATUREDPRODUCTS) }
        val filters = pref.getData(SharedPrefKey.FILTERS, FilterCategory::class.java)!!
        assertEquals(listOf(43, 44, 55, 45, 46), filters.dishesAndDiet.map { it.id })
        assertEquals(3, pref.getData(SharedPrefKey.FEATUREDPRODUCTS, FeaturedProducts::class.java)!!.products.size)
    }
}
