// Stand-in for the YouTube Android Player API (not served by any registry): this device has
// no YouTube service, so the availability check always answers SERVICE_MISSING.
package com.google.android.youtube.player

import android.app.Activity
import android.content.Context
import android.content.Intent

enum class YouTubeInitializationResult { SUCCESS, SERVICE_MISSING }

object YouTubeApiServiceUtil {
    fun isYouTubeApiServiceAvailable(context: Context) = YouTubeInitializationResult.SERVICE_MISSING
}

object YouTubeStandalonePlayer {
    fun createVideoIntent(activity: Activity, developerKey: String, videoId: String?, timeMillis: Int,
                          autoplay: Boolean, lightboxMode: Boolean): Intent =
        throw IllegalStateException("The YouTube service is missing on this device")
}
