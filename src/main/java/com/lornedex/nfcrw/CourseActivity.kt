/*
 * Lists five tutorial entries; each click opens WebViewActivity on the bundled HTML page under the
 * asset folder whose number matches the entry.
 */
package com.lornedex.nfcrw

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_course.*

class CourseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course)
        topbar.setTitle("教程")
        topbar.setBackgroundColor(Color.parseColor("#4888ff"))
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // One Intent, built with the application context, is shared by all five handlers. Each
        // click overwrites the "url" extra before starting the activity, so the page opened is
        // always the one for the entry just tapped.
        val intent = Intent(MyApplication.getAppContext(), WebViewActivity::class.java)
        list1.setOnClickListener {
            // For list1 this opens article/1.html; list2 to list5 follow the same pattern with
            // their own numbers.
            intent.putExtra("url","file:///android_asset/article/1.html")
            startActivity(intent)
        }
        list2.setOnClickListener {
            intent.putExtra("url","file:///android_asset/article/2.html")
            startActivity(intent)
        }
        list3.setOnClickListener {
            intent.putExtra("url","file:///android_asset/article/3.html")
            startActivity(intent)
        }
        list4.setOnClickListener {
            intent.putExtra("url","file:///android_asset/article/4.html")
            startActivity(intent)
        }
        list5.setOnClickListener {
            intent.putExtra("url","file:///android_asset/article/5.html")
            startActivity(intent)
        }
    }
}
