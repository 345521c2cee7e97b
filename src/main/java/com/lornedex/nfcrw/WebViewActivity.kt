/*
 * Shows a web page under a top bar coloured #4888ff whose back button finishes the activity; with
 * no url extra the ?.let skips loading and the page stays blank.
 */
package com.lornedex.nfcrw

import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        topbar.setBackgroundColor(Color.parseColor("#4888ff"))
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // The page to show comes in the "url" extra.
        intent.getStringExtra("url")?.let { webview.loadUrl(it) }
    }
}
