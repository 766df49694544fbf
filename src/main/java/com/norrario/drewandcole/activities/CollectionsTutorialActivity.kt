/*
 * Hosts the collections tutorial as a swipeable pager of CollectionTutorialPage entries and plugs
 * itself into the shared TutorialView setup. After the layout is set, the shared setup runs, the
 * pager gets a fragment adapter, and a scroll listener keeps the progress image in step with the
 * visible page. Back presses are swallowed, so the system back button does not leave this screen.
 */
package com.norrario.drewandcole.activities

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.norrario.drewandcole.R
import com.norrario.drewandcole.adapters.TutorialPagerAdapter
import com.norrario.drewandcole.enums.CollectionTutorialPage
import com.norrario.drewandcole.interfaces.TutorialView
import com.norrario.drewandcole.interfaces.setupTutorialView

class CollectionsTutorialActivity : AppCompatActivity(), TutorialView<CollectionTutorialPage> {

    /**
     * Kept in enum declaration order; the scroll listener indexes this array by pager position.
     */
    override val pages: Array<CollectionTutorialPage> = CollectionTutorialPage.values()

    /**
     * Found by findViewById on each access, so pager and nextButton work only after setContentView
     * has run.
     */
    override val pager: ViewPager
        get() = findViewById(R.id.pager_tutorial)

    override val nextButton: Button
        get() = findViewById(R.id.button_tutorial_next)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection_tutorial)

        setupTutorialView(this)

        pager.adapter = TutorialPagerAdapter(supportFragmentManager, CollectionTutorialPage.values)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) { }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // position is the page at the left edge while swiping. Dragging from page 0 toward
                // page 1 keeps page 0's indicator until page 1 reaches the left edge.
                findViewById<ImageView>(R.id.imageView_tutorial_progress).setImageDrawable(getDrawable(pages[position].indicator))
            }

            override fun onPageSelected(position: Int) { }
        })
    }

    /**
     * Left empty, so pressing the system back button does nothing on this screen.
     */
    override fun onBackPressed() { }
}
