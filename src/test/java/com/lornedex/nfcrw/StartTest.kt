package com.lornedex.nfcrw

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 1, and the app's start: README runs this to show the home screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherActivityShowsTheHomeScreen() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val home = Robolectric.buildActivity(type, launch).setup().get()

        val entries = listOf(R.id.imageView7, R.id.imageView8, R.id.imageView9, R.id.imageView11, R.id.imageView10)
            .map { home.findViewById<View>(it) }
        val words = entries.drop(1).map { ((it as ViewGroup).getChildAt(0) as TextView).text.toString() }
        println("${home.title} home screen: tutorial banner, entries $words")
        assertEquals(MainActivity::class.java, type)
        assertEquals(true, entries.all { it.isShown })
        assertEquals(listOf("读卡", "写卡", "格式化", "公交卡"), words)
    }
}
