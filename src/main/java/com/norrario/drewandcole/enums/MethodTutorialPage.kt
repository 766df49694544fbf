/*
 * Two method tutorial pages mapped to layouts; KNOCK gets a MethodKnockTutorialFragment and RESUME
 * the plain TutorialFragment, a new one on each read. values lists them in declaration order.
 */
package com.norrario.drewandcole.enums

import com.norrario.drewandcole.R
import com.norrario.drewandcole.fragments.MethodKnockTutorialFragment
import com.norrario.drewandcole.fragments.TutorialFragment
import com.norrario.drewandcole.interfaces.TutorialPage

enum class MethodTutorialPage: TutorialPage {

    KNOCK,
    RESUME;

    override val layout: Int get() = when (this) {

        KNOCK -> R.layout.activity_method_tutorial_step1
        RESUME -> R.layout.activity_method_tutorial_step2
    }

    override val fragment: TutorialFragment get() = when (this) {

        KNOCK -> MethodKnockTutorialFragment(layout)
        RESUME -> TutorialFragment(layout)
    }

    companion object {

        val values: List<TutorialPage> = values().toList()
    }
}
