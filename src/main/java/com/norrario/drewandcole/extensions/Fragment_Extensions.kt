/*
 * Fragment helpers for switching tabs and showing alerts, mirroring the Activity versions.
 */
package com.norrario.drewandcole.extensions

import android.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norrario.drewandcole.R
import com.norrario.drewandcole.activities.MainActivity
import com.norrario.drewandcole.enums.TabBarItem

fun Fragment.switchTab(item: TabBarItem) {
    // Requires the host to be MainActivity; setting selectedItemId acts like tapping that tab.
    val navigationView: BottomNavigationView = (this.activity as MainActivity).findViewById(R.id.navigation)
    navigationView.selectedItemId = item.id
}

fun Fragment.showAlertDialog(title: String, message: String, completion: () -> Unit = { }) {
    // Uses the platform AlertDialog, unlike the Activity version; completion runs only after OK.
    AlertDialog.Builder(this.context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("OK") { dialog, _ -> dialog.dismiss(); completion() }
        .show()
}
