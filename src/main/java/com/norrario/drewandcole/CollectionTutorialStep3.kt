/*
 * Shows the third collection tutorial screen by inflating its layout and doing nothing else.
 */
package com.norrario.drewandcole

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class CollectionTutorialStep3 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection_tutorial_step3)
    }
}
