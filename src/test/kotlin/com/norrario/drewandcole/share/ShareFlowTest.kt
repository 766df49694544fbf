/*
 * Drives the recipe sharing flow under Robolectric. It covers the well-done screen with related
 * recipes and the camera, and the photo screen that shows the picture upright and sends it to
 * other apps, Instagram, Facebook or the media store. It also covers the share-complete screen.
 * Each test builds its activities with Robolectric, reads what they started through shadows, and
 * answers with receiveResult, so request codes tie every result to the step that asked for it.
 * Photos are small real JPEGs in the external files folder that a FileProvider turns into content
 * URIs. A fake ContentProvider stands in as the media store to record saved images.
 */
package com.norrario.drewandcole.share

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.norrario.drewandcole.R
import com.norrario.drewandcole.activities.SignUpWallActivity
import com.norrario.drewandcole.activities.recipes.RecipeDetailActivity
import com.norrario.drewandcole.activities.share.ShareActivity
import com.norrario.drewandcole.activities.share.ShareCompleteActivity
import com.norrario.drewandcole.activities.share.SharePhotoActivity
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.enums.SharedPrefKey
import com.norrario.drewandcole.enums.SharingPlatform
import com.norrario.drewandcole.recipes.koin
import com.norrario.drewandcole.recipes.loadRecipe
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.utils.SharedPref
import com.norrario.drewandcole.signIn
import com.norrario.drewandcole.message
import com.norrario.drewandcole.waitForDialog
import com.norrario.drewandcole.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ShareFlowTest {
    /**
     * Read on each use because Robolectric gives every test a fresh application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** FileProvider keeps its roots for the life of the class, but each test has its own files folder. */
    @Before fun forgetFileProviderRoots() {
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** A 40x20 JPEG in the app's pictures folder, with the given EXIF orientation. */
    private fun photo(orientation: Int): File {
        // The file name carries the orientation number, so photos of different orientations never
        // overwrite each other. ORIENTATION_NORMAL is 1, which gives the photo1.jpg expected in
        // the Facebook test.
        val file = File(androidx.core.content.ContextCompat.getExternalFilesDirs(app, null)[0], "Pictures/photo$orientation.jpg")
        // The Pictures folder does not exist in a fresh test folder, and ImageIO cannot write into
        // a missing folder.
        file.parentFile!!.mkdirs()
        // Width 40 and height 20, so a rotation shows up as swapped sides.
        ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file)
        // saveAttributes rewrites the JPEG with the orientation tag in place.
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "$orientation"); saveAttributes() }
        return file
    }

    /**
     * Opens the photo screen for a fresh photo and recipe 4, passing the File itself as the
     * serializable IMAGE extra.
     */
    private fun sharePhoto(orientation: Int = ExifInterface.ORIENTATION_NORMAL) = Robolectric.buildActivity(SharePhotoActivity::class.java,
        Intent(app, SharePhotoActivity::class.java).putExtra(SerializableKey.IMAGE.name, photo(orientation))
            .putExtra(SerializableKey.RECIPE.name, loadRecipe(4))).setup().get()

    /**
     * Shares go through a chooser, so the real share intent is the chooser's EXTRA_INTENT; !!
     * fails the test when nothing was started.
     */
    private fun Activity.chooserTarget(): Intent = shadowOf(this).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT)!!

    @Test fun wellDoneScreenRelatedRecipesCameraAndBack() {
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Without an app that answers the capture intent, the capture button would have nothing to
        // start, so a fake camera activity is registered.
        shadowOf(app.packageManager).addResolveInfoForIntent(camera, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "camera.example"; name = "Camera" } })
        val share = Robolectric.buildActivity(ShareActivity::class.java, Intent(app, ShareActivity::class.java)
            .putExtra(SerializableKey.RECIPE.name, loadRecipe(4))).setup().get()
        val list = share.findViewById<RecyclerView>(R.id.recyclerView_recipes)
        // Related recipes arrive asynchronously; each poll runs 100 ms of main-looper work until
        // the first cell is bound.
        waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(View.VISIBLE, share.findViewById<LinearLayout>(R.id.layout_share_related_recipe).visibility)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(share).nextStartedActivity
        assertEquals(RecipeDetailActivity::class.java.name, detail.component!!.className)
        // The flags must equal CLEAR_TOP exactly, with no other flag added.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, detail.flags)
        // Liking while signed out opens the sign-up wall for result with request code 102.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imageButton_cell_recipe_liked).performClick()
        val wall = shadowOf(share).nextStartedActivityForResult
        assertEquals(SignUpWallActivity::class.java.name to 102, wall.intent.component!!.className to wall.requestCode)
        signIn()
        shadowOf(share).receiveResult(wall.intent, Activity.RESULT_OK, wall.intent)
        // One liked recipe after the wall returns OK means the like asked for before signing in
        // was sent once the user signed in.
        waitFor { koin<UserService>().current!!.likedRecipes!!.size == 1 }

        share.findViewById<View>(R.id.button_share_capture).performClick()
        val capture = shadowOf(share).nextStartedActivityForResult
        assertEquals(1, capture.requestCode)
        // The camera writes into this URI, which must come from the app's FileProvider and name a
        // .jpg file.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.norrario.drewandcole.fileprovider", output.authority)
        assertTrue(output.lastPathSegment!!.endsWith(".jpg"))
        // The camera answers with no data because the picture already sits at the output URI. The
        // photo screen is then expected to start with that same file, under request code 100.
        shadowOf(share).receiveResult(capture.intent, Activity.RESULT_OK, null)
        val photo = shadowOf(share).nextStartedActivityForResult
        assertEquals(SharePhotoActivity::class.java.name to 100, photo.intent.component!!.className to photo.requestCode)
        assertEquals(output.lastPathSegment, (photo.intent.getSerializableExtra(SerializableKey.IMAGE.name) as File).name)
        share.findViewById<View>(R.id.button_share_back).performClick()
        // Back finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(share).resultCode)
        assertTrue(share.isFinishing)
    }

    @Test fun photoIsShownUprightByItsExif() {
        val rotated = sharePhoto(ExifInterface.ORIENTATION_ROTATE_90)
        val bitmap = (rotated.findViewById<View>(R.id.share_photo_imageView) as android.widget.ImageView).drawable as BitmapDrawable
        // Orientation ROTATE_90 turns the 40x20 picture into a 20x40 bitmap.
        assertEquals(20 to 40, bitmap.bitmap.width to bitmap.bitmap.height)
        val upright = sharePhoto()
        // For an upright photo the test only expects that no rotated bitmap was set on the view.
        assertTrue((upright.findViewById<View>(R.id.share_photo_imageView) as android.widget.ImageView).drawable !is BitmapDrawable)
    }

    @Test fun sharingToOtherAppsAndInstagramThenComplete() {
        // With the permission granted and a user signed in, onShare goes straight to the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        signIn()
        val photo = sharePhoto()
        // The share handlers are click callbacks, so any View serves as the argument.
        photo.onShare(View(photo))
        val other = photo.chooserTarget()
        // No package is set, so any app that accepts JPEG images can take the share.
        assertEquals("image/jpeg" to null, other.type to other.`package`)
        assertEquals("com.norrario.drewandcole.fileprovider", other.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        photo.onInstagram(View(photo))
        val instagram = shadowOf(photo).nextStartedActivityForResult
        // Instagram is reached through a chooser started for result under 107, whose inner intent
        // names the Instagram package.
        assertEquals(107, instagram.requestCode)
        assertEquals("com.instagram.android", instagram.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.`package`)
        shadowOf(photo).receiveResult(instagram.intent, Activity.RESULT_OK, null)
        // A successful Instagram share leads to the complete screen under 100, and its OK result
        // finishes the photo screen with OK.
        val complete = shadowOf(photo).nextStartedActivityForResult
        assertEquals(ShareCompleteActivity::class.java.name to 100, complete.intent.component!!.className to complete.requestCode)
        shadowOf(photo).receiveResult(complete.intent, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(photo).resultCode)
        assertTrue(photo.isFinishing)
    }

    @Test fun facebookGetsThePhoto() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET)
        signIn()
        // The SDK must be initialised and hold an access token before its share dialog opens; the
        // token and user values are test strings.
        com.facebook.FacebookSdk.sdkInitialize(app)
        com.facebook.AccessToken.setCurrentAccessToken(com.facebook.AccessToken("token", app.getString(R.string.facebook_app_id), "fb-user", null, null, null, null, null, null, null))
        val photo = sharePhoto()
        photo.onFacebook(View(photo))
        val dialog = shadowOf(photo).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", dialog.intent.component!!.className)
        val params = dialog.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")!!.getBundle("params")!!
        // The media list holds the FileProvider URI, whose pictures root maps the Pictures folder
        // that photo() writes into.
        assertEquals(listOf("content://com.norrario.drewandcole.fileprovider/pictures/photo1.jpg"), params.getStringArray("media")!!.toList())
    }

    @Test fun storagePermissionIsAskedAndTheShareRunsOnceGranted() {
        signIn()
        val photo = sharePhoto()
        photo.onShare(View(photo))
        // Without the permission, onShare asks for storage access under request code 100 instead
        // of sharing.
        val asked = shadowOf(photo).lastRequestedPermission
        assertEquals(100 to listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestCode to asked.requestedPermissions.toList())
        // Empties the started-activity queue, so the next check sees only what the denial itself
        // starts.
        shadowOf(photo).nextStartedActivity
        photo.onRequestPermissionsResult(100, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // A denial starts nothing.
        assertNull(shadowOf(photo).nextStartedActivity)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Granting the permission runs the share that was waiting for it.
        photo.onRequestPermissionsResult(100, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("image/jpeg", photo.chooserTarget().type)
    }

    @Test fun signedOutMeetsTheSignUpWallOnceAndTheShareResumes() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val photo = sharePhoto()
        photo.onShare(View(photo))
        val wall = shadowOf(photo).nextStartedActivityForResult
        // A signed-out user meets the wall under the OTHER platform's request code, and the shared
        // preference then records that the wall was shown.
        assertEquals(SignUpWallActivity::class.java.name to SharingPlatform.OTHER.requestCode, wall.intent.component!!.className to wall.requestCode)
        assertEquals(true, koin<SharedPref>()[SharedPrefKey.SHOWNSIGNUPWALLWHILESHARING])
        shadowOf(photo).receiveResult(wall.intent, Activity.RESULT_CANCELED, null)
        // Even a cancelled wall lets the share continue to the chooser.
        assertEquals("image/jpeg", photo.chooserTarget().type)
        photo.onInstagram(View(photo))
        // The wall is not shown again, so Instagram opens directly under 107.
        assertEquals(107, shadowOf(photo).nextStartedActivityForResult.requestCode)
        // Platform codes are 103 to 106. The 107 used for the Instagram chooser belongs to no
        // platform, which is why valueOf(107) below gives null.
        assertEquals(listOf(103, 104, 105, 106), SharingPlatform.values().sortedBy { it.requestCode }.map { it.requestCode })
        // This valueOf takes a request code, unlike the enum's own valueOf that takes a name.
        SharingPlatform.values().forEach { assertEquals(it, SharingPlatform.valueOf(it.requestCode)) }
        assertNull(SharingPlatform.valueOf(107))
    }

    /** The device's media store: keeps the rows of inserted images, or refuses them. */
    class MediaStoreProvider : ContentProvider() {
        /**
         * Holds copies of the inserted values, where the row at index i has id i + 1.
         */
        val rows = mutableListOf<ContentValues>()
        var refuses = false
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri? {
            if (refuses) return null
            rows.add(ContentValues(values))
            // The new row's id is the row count, so the first insert returns .../1, the URI whose
            // output stream the test registers.
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
            // The row is found from the first selection argument or else from the URI's last
            // segment. Ids start at 1, hence the -1, so ".../1" updates rows[0].
            rows[(args?.first() ?: uri.lastPathSegment!!).toInt() - 1].putAll(values)
            return 1
        }
        /**
         * Nothing is read back from this store, so query returns no cursor.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun getType(uri: Uri) = "image/jpeg"
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the file with ImageDecoder
    @Test fun savingToTheCameraRollInsertsThePhotoAndTellsSo() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registering under MediaStore.AUTHORITY sends the resolver's media store calls to this
        // fake.
        val media = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val bytes = ByteArrayOutputStream()
        // Bytes written to the first inserted image URI land in this buffer, so the test can see
        // that the JPEG data was copied.
        shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), bytes)
        val photo = sharePhoto()
        photo.onSaveToCameraRoll(View(photo))
        assertEquals(photo.getString(R.string.share_save_to_camera), waitForDialog().message())
        assertEquals(1, media.rows.size)
        // The stored row must carry the time the picture was taken.
        assertTrue(media.rows[0].containsKey(MediaStore.Images.ImageColumns.DATE_TAKEN))
        assertTrue(bytes.size() > 0)

        // A refused insert saves nothing and tells nothing
        waitForDialog().dismiss()
        media.refuses = true
        photo.onSaveToCameraRoll(View(photo))
        assertEquals(1, media.rows.size)
        // The latest dialog is the one dismissed above, so it not showing means no new dialog
        // appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test fun shareCompleteShareAgainOrBack() {
        // photo(1) is an upright photo, since ORIENTATION_NORMAL is 1.
        val intent = Intent(app, ShareCompleteActivity::class.java).putExtra(SerializableKey.IMAGE.name, photo(1))
        val again = Robolectric.buildActivity(ShareCompleteActivity::class.java, intent).setup().get()
        again.findViewById<View>(R.id.button_share_complete_share_again).performClick()
        // Share again finishes with RESULT_CANCELED, while back below finishes with RESULT_OK;
        // this result code is the only difference the test checks between the two buttons.
        assertEquals(Activity.RESULT_CANCELED to true, shadowOf(again).resultCode to again.isFinishing)
        val back = Robolectric.buildActivity(ShareCompleteActivity::class.java, intent).setup().get()
        back.findViewById<View>(R.id.button_share_complete_back).performClick()
        assertEquals(Activity.RESULT_OK to true, shadowOf(back).resultCode to back.isFinishing)
    }
}
