/*
 * Final screen of the share flow: it shows the shared image file blurred and reports which exit
 * the user chose through the result code.
 */
package com.norrario.drewandcole.activities.share

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.facebook.drawee.view.SimpleDraweeView
import com.norrario.drewandcole.R
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.extensions.lockOrientationIfNeeded
import com.norrario.drewandcole.extensions.getSerializable
import com.norrario.drewandcole.extensions.setBlurImage

import java.io.File

class ShareCompleteActivity : AppCompatActivity() {

    //region Properties

    private val image : File
        get() = intent.getSerializable(SerializableKey.IMAGE) as File

    //endregion

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_complete)
        lockOrientationIfNeeded()

        // image re-reads the intent extra on every access, and its cast throws if the IMAGE extra
        // is missing or is not a File.
        findViewById<SimpleDraweeView>(R.id.share_complete_imageView).setBlurImage(Uri.fromFile(image), context = this)
    }

    //endregion

    //region UI

    fun onShareAgain(view: View)
    {
        // CANCELED means the user chose to share again, while onBack returns OK. The caller can
        // tell the two exits apart only by this code.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun onBack(view: View)
    {
        setResult(Activity.RESULT_OK)
        finish()
    }

    //endregion
}
