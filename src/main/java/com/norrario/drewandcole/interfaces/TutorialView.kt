/*
 * Runs a paged tutorial. setupTutorialView links the pager to the next button.
 * showNextTutorialPage moves forward one page, or calls finishWithResultOk on the last page.
 * isLastPage compares a position with the final index.
 */
package com.norrario.drewandcole.interfaces

import android.app.Activity
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.norrario.drewandcole.extensions.finishWithResultOk
import org.jetbrains.anko.sdk27.coroutines.onClick

interface TutorialView<T> {
    val pager: ViewPager
    val nextButton: Button
    val pages: Array<T>
}

fun TutorialView<*>.setupTutorialView(activity: Activity) {
	pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
		override fun onPageScrollStateChanged(state: Int) {}
		override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
			// While a swipe is in progress this position is the left-hand page, so the label
			// changes only once the last page is the left one.
			nextButton.text = if (isLastPage(position)) "Let’s Start!" else "Next"
		}
		override fun onPageSelected(position: Int) {}
	})

	nextButton.onClick {
		showNextTutorialPage(activity)
	}
}

fun TutorialView<*>.showNextTutorialPage(activity: Activity) {
	when {
		isLastPage(pager.currentItem) -> {
			activity.finishWithResultOk()
		}
		else -> {
			pager.currentItem = pager.currentItem + 1
		}
	}
}

fun TutorialView<*>.isLastPage(position: Int): Boolean {
	// With an empty pages array this compares against -1, so no position counts as last.
	return position == pages.size - 1
}
