/*
 * Serializable onboarding stages, products then dietary, each naming the layout that shows it.
 */
package com.norrario.drewandcole.enums

import com.norrario.drewandcole.R

import java.io.Serializable

enum class OnboardingStage: Serializable {

    PRODUCTS,
    DIETARY;

    val layout: Int get() = when (this) {
        PRODUCTS -> R.layout.activity_onboarding_products
        DIETARY -> R.layout.activity_onboarding_dietary
    }
}
