/*
 * Shows the method tutorial as a swipeable pager with one page per MethodTutorialPage, plus two
 * progress dots. The pager and the next button are looked up in the inflated layout each time they
 * are read, so setContentView must run before anything uses them. A scroll listener lights the
 * first dot on every page but the last, and the second dot only on the last page.
 */
package com.norrario.drewandcole.activities.recipes

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.norrario.drewandcole.R
import com.norrario.drewandcole.adapters.TutorialPagerAdapter
import com.norrario.drewandcole.enums.MethodTutorialPage
import com.norrario.drewandcole.interfaces.TutorialView
import com.norrario.drewandcole.interfaces.isLastPage
import com.norrario.drewandcole.interfaces.setupTutorialView

class MethodTutorialActivity : AppCompatActivity(), TutorialView<MethodTutorialPage> {

    /**
     * This is a findViewById lookup on every read rather than a cached view, so reading it before
     * setContentView fails.
     */
    override val pager: ViewPager
        get() = findViewById(R.id.pager_tutorial)

    override val nextButton: Button
        get() = findViewById(R.id.button_tutorial_next)

    override val pages: Array<MethodTutorialPage> = MethodTutorialPage.values()

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_method_tutorial)

        setupTutorialView(this)

        pager.adapter = TutorialPagerAdapter(supportFragmentManager, MethodTutorialPage.values)

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // onPageScrolled fires again and again during a drag, with the index of the
                // leftmost visible page. The dots therefore flip only once the last page itself
                // reaches that position, not part way through the swipe.
                val isLast = isLastPage(position)
                findViewById<ImageView>(R.id.imageView_progress_dot_first).setImageDrawable(getDrawable(if (isLast)
                    R.drawable.img_progress_dot_off
                else
                    R.drawable.img_progress_dot_on))
                findViewById<ImageView>(R.id.imageView_progress_dot_second).setImageDrawable(getDrawable(if (isLast)
                    R.drawable.img_progress_dot_on
                else
                    R.drawable.img_progress_dot_off))
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {

            }
        })
    }

    //endregion

    //region Behaviour

    override fun onBackPressed() {

    }

    //endregion
}
