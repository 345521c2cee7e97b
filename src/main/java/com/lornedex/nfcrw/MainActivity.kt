/*
 * Home screen: on first creation it puts HomeFragment in R.id.container, then maps four view ids
 * to the About, Feedback, Add-bank and card-reading screens and gives each view a listener that
 * starts its screen.
 */
package com.lornedex.nfcrw

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.lornedex.nfcrw.ui.HomeFragment

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Skipped on recreation, where the fragment manager already restores the fragment it had.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, HomeFragment.newInstance("home"))
                .commit()
        }
        mapOf(
            R.id.about to AboutActivity::class.java,
            R.id.feedback to FeedbackActivity::class.java,
            R.id.addBank to AddBankActivity::class.java,
            R.id.addCard to CardReadActivity::class.java
        ).forEach { (id, screen) ->
            findViewById<View>(id).setOnClickListener {
                startActivity(Intent(this, screen))
            }
        }
    }
}
