/*
 * Shows a recipe photo, corrected for its EXIF rotation, and lets the user share it to a platform
 * or save it, handing the sharing work to SharePhotoController. The activity is the controller's
 * delegate: the controller asks it to request storage permission and tells it when sharing has
 * finished. Permission results and activity results flow back into the controller. Shares to
 * Facebook, Instagram and other apps first pass a one-time sign-up prompt for logged-out users.
 * The image file and the recipe are read from the launching intent on every access.
 */
package com.norrario.drewandcole.activities.share

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import androidx.exifinterface.media.ExifInterface
import com.norrario.drewandcole.R
import com.norrario.drewandcole.REQUEST_BACK_TO_RECIPES
import com.norrario.drewandcole.analytics.AnalyticsService
import com.norrario.drewandcole.analytics.Event
import com.norrario.drewandcole.analytics.ScreenView
import com.norrario.drewandcole.controllers.SharePhotoController
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.enums.SharingPlatform
import com.norrario.drewandcole.extensions.getSerializable
import com.norrario.drewandcole.extensions.isRotated
import com.norrario.drewandcole.extensions.presentPromptLogin
import com.norrario.drewandcole.extensions.showAlertDialog
import com.norrario.drewandcole.interfaces.SharePhotoControllerDelegate
import com.norrario.drewandcole.models.recipe.Recipe
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.utils.SharedPref
import java.io.File
import kotlinx.android.synthetic.main.activity_share_photo.*
import org.jetbrains.anko.imageURI
import org.jetbrains.anko.intentFor
import org.koin.android.ext.android.inject

class SharePhotoActivity : AppCompatActivity(), SharePhotoControllerDelegate {

    /**
     * Both getters re-read the intent extras each time, and the casts throw if an extra is
     * missing.
     */
    private val image: File get() = intent.getSerializable(SerializableKey.IMAGE) as File
    private val recipe: Recipe get() = intent.getSerializable(SerializableKey.RECIPE) as Recipe

    /**
     * Saving to the camera roll only shows a dialog and stays on this screen; every other platform
     * moves on to ShareCompleteActivity with the same image.
     */
    override fun sharePhotoControllerDidFinishSharing(platform: SharingPlatform) {
        if (platform == SharingPlatform.CAMERAROLL) {
            showAlertDialog(getString(R.string.share_title), getString(R.string.share_save_to_camera))
        } else {
            val intent = intentFor<ShareCompleteActivity>(SerializableKey.IMAGE.name to image)
            // REQUEST_BACK_TO_RECIPES is matched in onActivityResult so that an OK result from the
            // completion screen also closes this screen.
            startActivityForResult(intent, REQUEST_BACK_TO_RECIPES)
        }
    }

    /**
     * Lazy, so the controller is built on first access in onCreate, when the activity's intent is
     * available to the image getter.
     */
    private val sharePhotoController: SharePhotoController by lazy {
        SharePhotoController(this, image, "com.norrario.drewandcole.fileprovider")
    }

    private val userService: UserService by inject()

    private val sharedPref: SharedPref by inject()

    private val analyticsService: AnalyticsService by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_photo)
        // Must run before any share call so permission requests and finish callbacks reach this
        // activity.
        sharePhotoController.delegate = this
        loadImage()
    }

    override fun onResume() {
        super.onResume()
        analyticsService.setScreenName(this, ScreenView.PICTURE_SHARE)
    }

    override fun sharePhotoControllerDidRequestPermission(requestCode: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
    }

    private fun loadImage() {
        val ei = ExifInterface(image.path)
        // Only rotated photos are decoded into memory, and that bitmap is also handed to the
        // controller; unrotated photos are loaded by URI and the controller's bitmap is left
        // unset.
        if (ei.isRotated){
            val bitmap = contentResolver.openInputStream(Uri.fromFile(image)).use { BitmapFactory.decodeStream(it) }
            val matrix = Matrix()
            // For example, a 4000x3000 photo tagged 90 degrees becomes a 3000x4000 bitmap, drawn
            // with filtering.
            matrix.postRotate(ei.rotationDegrees.toFloat())
            val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            share_photo_imageView.setImageBitmap(rotatedBitmap)
            sharePhotoController.bitmap = rotatedBitmap
        } else {
            share_photo_imageView.imageURI = Uri.fromFile(image)
        }
    }

    private fun showSignUpWallIfNeeded(platform: SharingPlatform, completion: () -> Unit) {
        // The flag is stored once and never reset here, so the wall appears at most once per
        // stored preferences.
        val showedSignUpWallWhileSharing = sharedPref[SharedPrefKey.SHOWNSIGNUPWALLWHILESHARING] as Boolean

        // On the first share by a logged-out user, the login prompt replaces the share and uses
        // the platform's request code. onActivityResult later maps that code back to a platform
        // and shares.
        if (userService.current == null && !showedSignUpWallWhileSharing) {
            presentPromptLogin(platform.requestCode)
            sharedPref[SharedPrefKey.SHOWNSIGNUPWALLWHILESHARING] = true
        } else {
            completion()
        }
    }

    private fun presentShareController(platform: SharingPlatform) {
        showSignUpWallIfNeeded(platform) { sharePhotoController.share(platform) }
        // Logged even when the sign-up wall intercepts the share.
        analyticsService.logEvent(
                Event.PICTURE_SHARED,
                bundleOf(
                        "recipe_name" to recipe.title,
                        "shared_platform" to platform.name.toLowerCase(),
                        "screen" to "Well done"
                )
        )
    }

    private fun dismiss() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    // region button interactions

    fun onFacebook(view: View) {
        presentShareController(SharingPlatform.FACEBOOK)
    }

    fun onInstagram(view: View) {
        presentShareController(SharingPlatform.INSTAGRAM)
    }

    fun onShare(view: View) {
        presentShareController(SharingPlatform.OTHER)
    }

    fun onSaveToCameraRoll(view: View) {
        // The camera roll save bypasses the sign-up wall.
        sharePhotoController.share(SharingPlatform.CAMERAROLL)
        analyticsService.logEvent(
                Event.PICTURE_SHARED,
                bundleOf(
                        "recipe_name" to recipe.title,
                        "shared_platform" to "Camera Roll",
                        "screen" to "Well done"
                )
        )
    }

    fun onDismiss(view: View) {
        dismiss()
    }


    // endregion

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as happens when the request is interrupted, counts as not
        // granted. Only the first entry is checked because only one permission is requested.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            sharePhotoController.share()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result reaches the controller's callback manager first, whatever its request code.
        sharePhotoController.callbackManager.onActivityResult(requestCode, resultCode, data)

        // Checked in order: an OK from the completion screen closes this screen, and Instagram's
        // code counts as finished. Any other code that maps to a platform, such as the one passed
        // to the login prompt, starts that share. Unknown codes give null and do nothing.
        if (requestCode == REQUEST_BACK_TO_RECIPES && resultCode == Activity.RESULT_OK) {
            dismiss()
        } else if (requestCode == SharingPlatform.INSTAGRAM.resultCode) {
            sharePhotoControllerDidFinishSharing(SharingPlatform.INSTAGRAM)
        } else {
            SharingPlatform.valueOf(requestCode)?.let { sharePhotoController.share(it) }
        }

    }
}
