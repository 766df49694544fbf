/*
 * Three ordered collection tutorial pages, each mapped to its own layout and to a progress image
 * for its position out of three. fragment builds a fresh TutorialFragment on every read, and
 * values exposes the pages in declaration order as TutorialPage items.
 */
package com.norrario.drewandcole.enums

import com.norrario.drewandcole.R
import com.norrario.drewandcole.fragments.TutorialFragment
import com.norrario.drewandcole.interfaces.TutorialPage

enum class CollectionTutorialPage: TutorialPage {

    STEP1,
    STEP2,
    STEP3;

    override val layout: Int get() = when (this) {

        STEP1 -> R.layout.activity_collection_tutorial_step1
        STEP2 -> R.layout.activity_collection_tutorial_step2
        STEP3 -> R.layout.activity_collection_tutorial_step3
    }

    override val fragment: TutorialFragment get() = TutorialFragment(layout)

    val indicator get() = when (this) {

        STEP1 -> R.drawable.img_tutorial_progress_1_3
        STEP2 -> R.drawable.img_tutorial_progress_2_3
        STEP3 -> R.drawable.img_tutorial_progress_3_3
    }

    companion object {

        val values: List<TutorialPage> = values().toList()
    }
}
