/*
 * Shows a web page inside the app. The target URL arrives as a serialized extra on the launching
 * intent, and onCreate loads it into a WebView with JavaScript on. A default WebViewClient keeps
 * link navigation inside the view. Without a URL, the view stays empty.
 */
package com.norrario.drewandcole

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.extensions.getSerializable

import java.net.URL

class WebViewActivity : AppCompatActivity() {
    /**
     * Found by findViewById on every access, so it resolves only after setContentView.
     */
    val webView: WebView
        get() = findViewById(R.id.webview)

    /**
     * Read from the launching intent on every access; a null result makes onCreate skip all
     * WebView setup.
     */
    val url: URL?
        get() = intent.getSerializable(SerializableKey.URL) as URL?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_view)

        url?.let { url ->

            webView.webViewClient = WebViewClient()

            // JavaScript must be enabled before loadUrl so the first page can run scripts.
            webView.settings.javaScriptEnabled = true

            webView.loadUrl(url.toString())
        }
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The override configuration is skipped on API 21 and 22
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }
}
