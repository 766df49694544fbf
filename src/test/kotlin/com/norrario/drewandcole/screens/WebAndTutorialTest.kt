/*
 * Checks two plain screens. The web view activity loads the URL given in its "URL" extra with
 * JavaScript enabled, and loads nothing without one. The second and third collection tutorial
 * steps show their step captions.
 */
package com.norrario.drewandcole.screens

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.norrario.drewandcole.CollectionTutorialStep2
import com.norrario.drewandcole.CollectionTutorialStep3
import com.norrario.drewandcole.R
import com.norrario.drewandcole.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebAndTutorialTest {
    @Test fun webViewLoadsTheGivenUrlWithJavaScript() {
        val url = URL("https://vendor.example/app-privacy-policy")
        // A java.net.URL is Serializable, so it travels as a serializable extra, and the activity
        // is expected to load its string form.
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("URL", url)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.webview)
        assertEquals(url.toString(), shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)

        // Built without an intent, the activity is expected to load no page at all.
        val empty = Robolectric.buildActivity(WebViewActivity::class.java).setup().get().findViewById<WebView>(R.id.webview)
        assertNull(shadowOf(empty).lastLoadedUrl)
    }

    @Test fun collectionTutorialStepsOpenTheirLayouts() {
        val step2 = Robolectric.buildActivity(CollectionTutorialStep2::class.java).setup().get()
        val step3 = Robolectric.buildActivity(CollectionTutorialStep3::class.java).setup().get()
        // Reads the text of the first view under the content frame, which the test expects the
        // tutorial layout to make a TextView.
        fun shown(a: android.app.Activity) = (a.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString()
        assertEquals("Step 2 of 3", shown(step2))
        assertEquals("Step 3 of 3", shown(step3))
    }
}
