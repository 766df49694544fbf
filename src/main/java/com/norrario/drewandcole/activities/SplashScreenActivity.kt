/*
 * Shows a greeting and an image matched to the current time of day, then routes the user onward. A
 * stored flag records whether onboarding was already shown. If it was, the start button is hidden
 * and MainActivity opens automatically after two seconds. If not, the user must tap start to begin
 * onboarding at the products stage.
 */
package com.norrario.drewandcole.activities

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.norrario.drewandcole.R
import com.norrario.drewandcole.activities.onboarding.OnboardingSelectionActivity
import com.norrario.drewandcole.enums.OnboardingStage
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.enums.TimeOfDay
import com.norrario.drewandcole.extensions.timeOfDay
import com.norrario.drewandcole.extensions.isTablet
import com.norrario.drewandcole.extensions.isHidden
import com.norrario.drewandcole.utils.SharedPref

import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_splash_screen.*

import org.jetbrains.anko.startActivity
import org.koin.android.ext.android.inject

class SplashScreenActivity : AppCompatActivity() {
    private val sharedPref: SharedPref by inject()
    /**
     * Computed once, when the activity is constructed, from the current calendar time. The
     * greeting and image stay fixed for as long as the screen is open.
     */
    private val timeOfDay: TimeOfDay = Calendar.getInstance().timeOfDay

    /**
     * Read from shared preferences on every access rather than cached, so each check sees the
     * current stored value.
     */
    private val shownOnboarding: Boolean
        get() = sharedPref.get(SharedPrefKey.SHOWNONBOARDING) as Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        // The time-of-day constant's name fills the greeting's placeholder, and the whole text is
        // upper-cased with the device locale.
        textView_greeting.text = getString(R.string.splash_greeting, timeOfDay.name).toUpperCase(Locale.getDefault())

        imageView_splash.setImageDrawable(getDrawable(if (isTablet) timeOfDay.tabletImage else timeOfDay.image))

        // Hidden once onboarding is done, because the timer below handles navigation in that case.
        button_start.isHidden = shownOnboarding

        //show splash screen for 2 seconds and then move on (if user has completed onboarding)
        if (shownOnboarding) {
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    startActivity<MainActivity>()
                }
            }, 2000)
        }
    }

    /**
     * Start button handler. If onboarding was already shown, it opens MainActivity directly.
     * Otherwise it starts onboarding, passing OnboardingStage.PRODUCTS under the ONBOARDINGSTAGE
     * key's name.
     */
    fun onStart(view: View) {
        if (shownOnboarding) {
            startActivity<MainActivity>()
        } else {
            startActivity<OnboardingSelectionActivity>(SerializableKey.ONBOARDINGSTAGE.name to OnboardingStage.PRODUCTS)
        }
    }
}
