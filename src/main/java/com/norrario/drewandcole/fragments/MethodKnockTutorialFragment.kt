/*
 * Shows a tutorial page whose left and right highlight frames swap every 2000 ms while the
 * fragment is started. onStart builds two timers with the same 4000 ms period but different start
 * delays, and each tick posts to the UI thread to turn one frame on and the other off. onStop
 * cancels both timers. The timers share nothing but the fragment's current view, which they look
 * up again on every tick.
 */
package com.norrario.drewandcole.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.norrario.drewandcole.R
import com.norrario.drewandcole.extensions.isHighlight
import java.util.Timer
import java.util.TimerTask

class MethodKnockTutorialFragment(override var layout: Int = 0): TutorialFragment(layout) {
    /**
     * Held so onStop can cancel it; onStart replaces it with a new Timer each time.
     */
    var leftKnockTimer: Timer? = null
    var rightKnockTimer: Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layout, container, false)
    }

    override fun onStart() {
        super.onStart()

        leftKnockTimer = Timer()
        // First tick after 2000 ms, then every 4000 ms; each tick hops to the main thread because
        // Timer runs its tasks on its own background thread and views must be changed on the UI
        // thread.
        leftKnockTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() { requireActivity().runOnUiThread(object: Runnable {
                override fun run() {
                    // A tick posted just before onStop cancels the timers may run once the view is
                    // gone, and then does nothing.
                    val highlightLeft = this@MethodKnockTutorialFragment.view?.findViewById(R.id.highlight_left) as? FrameLayout ?: return
                    highlightLeft.isHighlight = false

                    val highlightRight = this@MethodKnockTutorialFragment.view?.findViewById(R.id.highlight_right) as? FrameLayout ?: return
                    highlightRight.isHighlight = true
                }
            }) }
        }, 2000, 4000)

        // Fires at 0, 4000, 8000 ms; the left timer fires at 2000, 6000 ms, so the two alternate
        // every 2000 ms.
        rightKnockTimer = Timer()
        rightKnockTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() { requireActivity().runOnUiThread(object: Runnable {
                override fun run() {
                    // Mirror of the left tick: left frame on, right frame off.
                    val highlightLeft = this@MethodKnockTutorialFragment.view?.findViewById(R.id.highlight_left) as? FrameLayout ?: return
                    highlightLeft.isHighlight = true

                    val highlightRight = this@MethodKnockTutorialFragment.view?.findViewById(R.id.highlight_right) as? FrameLayout ?: return
                    highlightRight.isHighlight = false
                }
            }) }
        }, 0, 4000)
    }

    override fun onStop() {
        super.onStop()
        // Cancelled timers cannot be rescheduled; onStart makes new ones.
        leftKnockTimer?.cancel()
        rightKnockTimer?.cancel()
    }
}
