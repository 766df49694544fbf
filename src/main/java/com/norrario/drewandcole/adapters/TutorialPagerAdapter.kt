/*
 * Pages through a fixed list of TutorialPage entries and returns each entry's fragment with that
 * entry's layout assigned before the pager uses it.
 */
package com.norrario.drewandcole.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.norrario.drewandcole.interfaces.TutorialPage

class TutorialPagerAdapter(
    fm: FragmentManager,
    private val pages: List<TutorialPage>
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


    override fun getCount() = pages.size


    override fun getItem(position: Int): Fragment {
        val currentPage = pages[position]
        return currentPage.fragment
            .apply { layout = currentPage.layout }
    }

}
