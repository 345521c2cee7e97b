/*
 * Starts the launcher activity named in the manifest and checks the home screen: its five entry
 * views are visible, four are labelled read, write, format and bus card, the banner text says
 * tutorial and opens the tutorial screen on a tap, and the four lower links each open their
 * screen.
 */
package com.lornedex.nfcrw

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start: README runs this to show the home screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherActivityShowsTheHomeScreen() {
        // Resolves the launcher intent from the manifest, so the test follows whatever activity it
        // declares.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The cast is unchecked; the assert below confirms the class is MainActivity.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val home = Robolectric.buildActivity(type, launch).setup().get()

        val entries = listOf(R.id.imageView7, R.id.imageView8, R.id.imageView9, R.id.imageView11, R.id.imageView10)
            .map { home.findViewById<View>(it) }
        // The first entry is skipped; each other entry's label is its first child TextView.
        val words = entries.drop(1).map { ((it as ViewGroup).getChildAt(0) as TextView).text.toString() }
        val word = home.findViewById<TextView>(R.id.bannerText)
        val screens = mapOf(
            R.id.about to AboutActivity::class.java, R.id.feedback to FeedbackActivity::class.java,
            R.id.addBank to AddBankActivity::class.java, R.id.addCard to CardReadActivity::class.java
        )
        val more = screens.keys.map { home.findViewById<TextView>(it).text.toString() }
        // Prints a one-line summary of the home screen to the test output.
        println("${home.title} home screen: tutorial banner (${word.text}), entries $words, and below them $more")
        assertEquals(MainActivity::class.java, type)
        assertEquals(true, entries.all { it.isShown })
        assertEquals(listOf("读卡", "写卡", "格式化", "公交卡"), words)
        assertEquals("教程", word.text.toString())
        // A real touch, down then up at the banner text's centre, sent to its parent, since the
        // text's x and y are in the parent's coordinates.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            (word.parent as View).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, word.x + word.width / 2, word.y + word.height / 2, 0))
        }
        // A view posts its click after ACTION_UP, so the looper must run before the start can be
        // seen.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CourseActivity::class.java.name, started(home)!!.component!!.className)
        for ((id, screen) in screens) {
            // performClick returns true only when a listener is attached, which MainActivity's map
            // provides.
            assertEquals(true, home.findViewById<View>(id).performClick())
            assertEquals(screen.name, started(home)!!.component!!.className)
        }
    }
}
