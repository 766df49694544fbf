package com.norrario.drewandcole.interfaces

import android.widget.Button
import androidx.viewpager.widget.ViewPager

interface TutorialView<T> {
    /**
     * The pages array holds the tutorial's pages, and T is whatever type describes one page.
     */
    val pager: ViewPager
    val nextButton: Button
    val pages: Array<T>
}
