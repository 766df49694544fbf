/*
 * Callbacks for a fragment appearing on a tab bar item, disappearing, and the activity resuming.
 */
package com.norrario.drewandcole.interfaces

import com.norrario.drewandcole.enums.TabBarItem

interface FragmentActivityListener {
    fun onFragmentAppear(tab: TabBarItem)
    fun onFragmentDisappear()

    fun onActivityResume()
}
