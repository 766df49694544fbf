/*
 * Robolectric tests of the method tutorial screen. The first test checks several things in order:
 * the knock highlight swaps full and dimmed alpha between the left and right frames, back on the
 * first page is ignored, and Next pages forward until it reads "Let’s Start!" with the second
 * progress dot on. One more press then finishes with RESULT_OK. The second test checks that the
 * highlight cycle keeps moving after a stop and restart and after an activity recreation, and that
 * destroying the screen while a tick is queued does not fail.
 */
package com.norrario.drewandcole.recipes

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.norrario.drewandcole.R
import com.norrario.drewandcole.activities.recipes.MethodTutorialActivity
import com.norrario.drewandcole.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MethodTutorialTest {
    @Test fun twoPagesWithKnockHighlightsDotsAndStart() {
        val tutorial = Robolectric.buildActivity(MethodTutorialActivity::class.java).setup().get()
        val pager = tutorial.findViewById<ViewPager>(R.id.pager_tutorial)
        val next = tutorial.findViewById<Button>(R.id.button_tutorial_next)
        val left = tutorial.findViewById<FrameLayout>(R.id.highlight_left)
        val right = tutorial.findViewById<FrameLayout>(R.id.highlight_right)
        // These three waits trace one full swing: left lit, then right lit, then left again. This
        // proves the cycle repeats rather than stopping after one change.
        waitFor(9000) { left.alpha == 1.0f && right.alpha == 0.3f }
        waitFor(9000) { left.alpha == 0.3f && right.alpha == 1.0f }
        waitFor(9000) { left.alpha == 1.0f && right.alpha == 0.3f }
        tutorial.onBackPressed()
        // On the first page, back must leave the tutorial open.
        assertFalse(tutorial.isFinishing)
        next.performClick()
        // Each poll idles the main looper for 50 ms and calls computeScroll, so the pager's page
        // change runs forward under Robolectric before the button label is read.
        waitFor { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); pager.computeScroll(); next.text.toString() == "Let’s Start!" }
        assertEquals(R.drawable.img_progress_dot_on, shadowOf(tutorial.findViewById<ImageView>(R.id.imageView_progress_dot_second).drawable).createdFromResId)
        next.performClick()
        assertTrue(tutorial.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).resultCode)
    }

    @Test fun knockHighlightsGoOnAfterAReturnAndARecreation() {
        val controller = Robolectric.buildActivity(MethodTutorialActivity::class.java).setup()
        fun highlights() = controller.get().run { findViewById<FrameLayout>(R.id.highlight_left).alpha to findViewById<FrameLayout>(R.id.highlight_right).alpha }
        waitFor(9000) { highlights() == (1.0f to 0.3f) }
        // After a stop and restart, the cycle has moved on to the right highlight, so the timer
        // was not left stopped.
        controller.pause().stop().restart().resume()
        waitFor(9000) { highlights() == (0.3f to 1.0f) }
        controller.recreate()
        waitFor(9000) { highlights() == (0.3f to 1.0f) }
        // A tick already posted when the screen goes is dropped
        while (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(10)
        controller.pause().stop().destroy()
        // Draining the looper after destroy runs whatever tick was queued; the test passes only if
        // that does not throw.
        ShadowLooper.idleMainLooper()
    }
}
