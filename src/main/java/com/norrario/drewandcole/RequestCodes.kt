/*
 * Shared request codes for starting activities for a result; each value is distinct, so
 * onActivityResult can tell which request returned.
 */
package com.norrario.drewandcole

const val REQUEST_IMAGE_CAPTURE = 1

const val REQUEST_BACK_TO_RECIPES = 100
const val REQUEST_TUTORIAL_FINISH = 101
const val REQUEST_LIKE_RECIPE = 102
const val REQUEST_SHARE_FACEBOOK = 103
const val REQUEST_SHARE_INSTAGRAM = 104
const val REQUEST_SHARE_OTHER = 105
const val REQUEST_SHARE_CAMERAROLL = 106
const val REQUEST_SHARE_COMPLETE_INSTAGRAM = 107
