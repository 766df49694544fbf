/*
 * Pairs a tutorial layout resource with the TutorialFragment that shows it.
 */
package com.norrario.drewandcole.interfaces

import com.norrario.drewandcole.fragments.TutorialFragment

interface TutorialPage {
    val layout: Int
    val fragment: TutorialFragment
}
