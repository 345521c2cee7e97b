package com.lornedex.nfcrw

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lornedex.nfcrw.ui.HomeFragment

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, HomeFragment.newInstance("home"))
                .commit()
        }
    }
}
