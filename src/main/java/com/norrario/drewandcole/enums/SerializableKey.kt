/*
 * Seven plain keys with no fields, told apart only by name and order.
 */
package com.norrario.drewandcole.enums

enum class SerializableKey {

    RECIPE,
    STEP,
    TOTALRECIPES,
    IMAGE,
    URL,
    ONBOARDINGSTAGE,
    FILTERTYPE
}
