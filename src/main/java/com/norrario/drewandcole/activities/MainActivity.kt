/*
 * Hosts the bottom-navigation tabs, keeping one fragment per TabBarItem in a single container,
 * each tagged with the item's name. Collections is placed first on create. Selecting a tab hides
 * the current fragment and shows or adds the chosen one, so a tab's fragment survives while other
 * tabs are shown. Resume events and activity results go to whatever currentFragment returns.
 * Fragments that implement FragmentActivityListener are told when they appear or disappear.
 */
package com.norrario.drewandcole.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norrario.drewandcole.R
import com.norrario.drewandcole.enums.TabBarItem
import com.norrario.drewandcole.extensions.currentFragment
import com.norrario.drewandcole.extensions.lockOrientationIfNeeded
import com.norrario.drewandcole.interfaces.FragmentActivityListener

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            TabBarItem.init(item.itemId)?.let { switchTab(it) }
            // Returning true marks the tapped item as selected, even when TabBarItem.init finds no
            // match and no switch happens.
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        lockOrientationIfNeeded()

        // The Collections name is used as the tag, so a later switchTab to Collections finds this
        // instance instead of adding a second one.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, TabBarItem.COLLECTIONS.fragment, TabBarItem.COLLECTIONS.name)
                .commit()

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
    }

    override fun onResume() {
        super.onResume()
        (currentFragment as? FragmentActivityListener)?.onActivityResume()
    }

    private fun switchTab(item: TabBarItem) {
        val transaction = supportFragmentManager.beginTransaction()

        currentFragment?.let { currentFragment ->
            (currentFragment as? FragmentActivityListener)?.onFragmentDisappear()

            transaction.hide(currentFragment)
        }

        // Reuses the fragment tagged with this item's name if one was added before; item.fragment
        // is read only when none exists. Going from Collections to a new tab hides Collections and
        // adds the new fragment. Going back finds Collections by its tag and shows it.
        val tabFragment = supportFragmentManager.findFragmentByTag(item.name)?.also {
            transaction.show(it)
        } ?: item.fragment.also {
            transaction.add(R.id.container, it, item.name)
        }

        // commitNow applies the hide, show and add at once, so the fragment is attached and
        // visible when onFragmentAppear runs next.
        transaction.commitNow()

        (tabFragment as? FragmentActivityListener)?.onFragmentAppear(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards results to the visible fragment; when currentFragment is null, the result goes
        // no further than the base call.
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }
}
