/*
 * Raw orientation tag, normal when absent, plus a flag for any nonzero rotation such as 90
 * degrees.
 */
package com.norrario.drewandcole.extensions

import androidx.exifinterface.media.ExifInterface

val ExifInterface.rawValue: Int get() = this.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
val ExifInterface.isRotated: Boolean get() = this.rotationDegrees != 0
