/*
 * Looks up the current tab's fragment using its TabBarItem name as the tag; null when either is
 * missing.
 */
package com.norrario.drewandcole.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

val AppCompatActivity.currentFragment: Fragment? get() {
    return this.currentTab?.let { this.supportFragmentManager.findFragmentByTag(it.name) }
}
