/*
 * Launches the camera app so that it writes its photo into a temporary JPEG file, shared through a
 * FileProvider URI. The result reaches the Activity under REQUEST_IMAGE_CAPTURE, and image then
 * holds the photo.
 */
package com.norrario.drewandcole.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.norrario.drewandcole.REQUEST_IMAGE_CAPTURE
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class CameraManager(
    val context: Context,
    val authority: String
) {

    /**
     * Lazy, so the file is created on first access and reused by every later start(); a null
     * storageDir makes createTempFile use the system temp directory.
     */
    val image: File by lazy {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        )
    }

    fun start() {
        // If no app handles the capture intent, nothing is launched and image is never touched.
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            takePictureIntent.resolveActivity(context.packageManager)?.also {
                val photoURI: Uri = FileProvider.getUriForFile(
                    context,
                    authority,
                    image
                )
                // The context must be an Activity for the cast below.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                (context as Activity).startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
            }
        }
    }
}
