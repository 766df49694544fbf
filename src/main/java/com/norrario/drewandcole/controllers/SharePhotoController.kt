/*
 * Shares one image file to Facebook, Instagram, any app through the system chooser, or the photo
 * library. share() first checks storage write permission and only then dispatches on the platform;
 * without permission the delegate gets a request code instead. Other apps receive the file through
 * a FileProvider URI built from the given authority.
 */
package com.norrario.drewandcole.controllers

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.norrario.drewandcole.R
import com.norrario.drewandcole.enums.SharingPlatform
import com.norrario.drewandcole.interfaces.SharePhotoControllerDelegate

import java.io.File

class SharePhotoController(val context: Context,
                           val image: File,
                           private val authority: String) {

    /**
     * When set, this in-memory image is inserted into the photo library instead of the file being
     * read from disk.
     */
    var bitmap: Bitmap? = null
    var platform: SharingPlatform? = null
    var delegate: SharePhotoControllerDelegate? = null

    /**
     * Created on first use; Facebook dialog results only reach it if the host activity forwards
     * its activity results to it.
     */
    val callbackManager by lazy {
        CallbackManager.Factory.create()
    }

    /**
     * Rebuilt on every read; the authority must name a FileProvider whose paths cover the image
     * file.
     */
    private val imageUri: Uri get() =
        FileProvider.getUriForFile(
            context,
            authority,
            image
        )

    /**
     * The platform is stored even when permission is missing, so calling share() again with no
     * argument after permission is granted retries the same target.
     */
    fun share(platform: SharingPlatform? = this.platform) {

        requestAuthorization {

            platform ?: return@requestAuthorization

            when (platform) {

                SharingPlatform.FACEBOOK -> shareFacebook()

                SharingPlatform.INSTAGRAM, SharingPlatform.OTHER -> presentShareDialog(platform)

                SharingPlatform.CAMERAROLL -> saveToCameraRoll()
            }
        }

        this.platform = platform
    }

    private fun requestAuthorization(completion: () -> Unit) {

        when {
            // Only a granted write permission runs completion; otherwise the delegate is asked for
            // permission with a request code, and completion is dropped rather than queued.
            ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED -> completion()

            else -> delegate?.sharePhotoControllerDidRequestPermission(100)
        }
    }

    private fun shareFacebook() {

        val photo = SharePhoto.Builder()
            .setImageUrl(imageUri)
            .build()

        val content = SharePhotoContent.Builder()
            .addPhoto(photo)
            .build()

        val dialog = ShareDialog(context as Activity)



        // The context must be an Activity or the cast above throws; only success reaches the
        // delegate, while cancel and error report nothing.
        dialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result?) {
                delegate?.sharePhotoControllerDidFinishSharing(SharingPlatform.FACEBOOK)
            }

            override fun onCancel() {}

            override fun onError(error: FacebookException?) {}
        })

        dialog.show(content)
    }

    private fun presentShareDialog(platform: SharingPlatform? = null) {

        val intent = Intent().apply {

            action = Intent.ACTION_SEND
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, imageUri)
            // A null package leaves the chooser open to any app; Instagram's package restricts it
            // to that app.
            setPackage(platform?.application)
        }

        val chooser = Intent.createChooser(intent, context.getString(R.string.share_intent_title))

        val code = platform?.resultCode

        // Only Instagram has a result code, so only it is started for a result, which again needs
        // an Activity context.
        when (code) {
            null -> context.startActivity(chooser)
            else -> (context as Activity).startActivityForResult(chooser, code)
        }
    }

    private fun saveToCameraRoll(): Uri? {

        // The bitmap wins when present; either call returns the new item's URL or null.
        val url: String? =
            if (bitmap != null) MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, image.name, "Recipe")
            else MediaStore.Images.Media.insertImage(context.contentResolver, image.absolutePath, image.name, "Recipe")

        // A refused insert gives no URL, and nothing is saved.
        val uri = Uri.parse(url ?: return null)
        val values = ContentValues()
        val time = System.currentTimeMillis()
        // Stamps the added, modified and taken dates with one current time on the row whose ID the
        // returned URL carries.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, time)
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, time)

        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time)
        context.contentResolver.update(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.ImageColumns._ID + "=?",
            arrayOf("" + ContentUris.parseId(uri))
        )

        if (uri != null) delegate?.sharePhotoControllerDidFinishSharing(SharingPlatform.CAMERAROLL)

        return uri
    }
}
