/*
 * Keeps the application context for static lookup (RequestUtil reads it; reading it before
 * onCreate throws, being lateinit) and initialises the ad SDK once at startup.
 */
package com.lornedex.nfcrw

import android.app.Application
import android.content.Context

import com.lornedex.nfcrw.toutiao.config.TTAdManagerHolder

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        // 广告SDK只在这里初始化一次，HomeFragment 通过 TTAdManagerHolder.get() 取用
        TTAdManagerHolder.init(this)
    }

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext
    }
}
