/*
 * Shows the about screen. The top bar's back button finishes the activity, and the app name and
 * version name from AppUtils fill two text views. Two other text views each open WebViewActivity
 * with a fixed page address in the "url" extra.
 */
package com.lornedex.nfcrw

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lornedex.nfcrw.utils.AppUtils
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        topbar.setTitle("关于我们")
        topbar.setBackgroundColor(Color.parseColor("#4888ff"))
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        val appName = AppUtils.getAppName(this)
        val versionName = AppUtils.getVersionName(this)

        textView35.text = versionName
        textView34.text = appName

        // Each tap builds a fresh Intent, so the two link handlers never share or overwrite each
        // other's extras.
        textView36.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "http://www.cardtool.example/nfc-ysxy")
            startActivity(intent)
        }

        textView33.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "http://www.cardtool.example/userxy")
            startActivity(intent)
        }
    }
}
