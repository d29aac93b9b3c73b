/*
 * Opens the page passed in the intent inside an embedded browser, under a custom-font title. Back
 * steps through the page history before it leaves the screen.
 */
package com.obvavan.admin.misheeldicandroid.googleTranslate

import android.graphics.Typeface
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obvavan.admin.misheeldicandroid.R

/**
 * Shows the page URL_STRING (an online dictionary's search) in a WebView under the title TITLE.
 */
class GoogleTranslateActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_translate)
        setSupportActionBar(findViewById<Toolbar>(R.id.googleTranslateToolbar))
        // The built-in title is hidden because the toolbar's own TextView shows it.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val title = findViewById<TextView>(R.id.googleTranslateToolbarTitle)
        title.typeface = Typeface.createFromAsset(assets, "fonts/Noteworthy-Bold.ttf")
        // A missing extra leaves the title blank.
        title.text = intent.getStringExtra("TITLE") ?: ""

        val webView = findViewById<WebView>(R.id.googleTranslateWebView)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another browser app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("URL_STRING") ?: "")
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.googleTranslateWebView)
        // Back first steps through the pages visited in the WebView, then closes the screen.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
