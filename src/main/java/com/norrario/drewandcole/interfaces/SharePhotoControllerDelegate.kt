/*
 * Callbacks for asking the host to request a permission by code, and for reporting the platform a
 * share finished on.
 */
package com.norrario.drewandcole.interfaces

import com.norrario.drewandcole.enums.SharingPlatform

interface SharePhotoControllerDelegate {
    fun sharePhotoControllerDidRequestPermission(requestCode: Int)
    fun sharePhotoControllerDidFinishSharing(platform: SharingPlatform)
}
