/*
 * Shows the second collection tutorial screen by inflating its layout and doing nothing else.
 */
package com.norrario.drewandcole

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class CollectionTutorialStep2 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection_tutorial_step2)
    }
}
