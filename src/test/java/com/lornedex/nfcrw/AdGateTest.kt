/*
 * Runs each case against AdControlServer listening at the app's ad-control URL, then reads back
 * which screen the click started, the entry's counter in the adcount preferences and the ids the
 * server was asked about.
 */
package com.lornedex.nfcrw

import android.app.Activity
import android.content.Context
import android.view.View
import com.lornedex.nfcrw.stubs.AdControlServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home screen's read, write and format entries behind the ad gate. */
@RunWith(RobolectricTestRunner::class)
class AdGateTest {
    private val url get() = app.getString(R.string.ad_control_url)

    /**
     * Counters read as 1 when unset, so the first click sees an odd count and leaves 2 behind.
     */
    private fun count(key: String) = app.getSharedPreferences("adcount", Context.MODE_PRIVATE).getInt(key, 1)

    private fun click(home: Activity, entry: Int): String {
        home.findViewById<View>(entry).performClick()
        // await, because when the gate asks the server the answer comes back from another thread
        // before the screen starts.
        return await { started(home) }.component!!.className
    }

    @Test
    fun oddCountAsksTheServerAndEvenCountGoesStraightThrough() {
        AdControlServer(url, false).use { server ->
            val home = open<MainActivity>()
            assertEquals(NfcReading::class.java.name, click(home, R.id.imageView8))
            assertEquals(2, count("readCount"))
            // Count 1 is odd, so the first click made exactly one query, with this id.
            assertEquals(listOf("39e6b750-5e0c-43f5-9262-aa6e210c996f"), server.asked)
            assertEquals(NfcReading::class.java.name, click(home, R.id.imageView8))
            assertEquals(3, count("readCount"))
            // Count 2 is even, so the second click opened the screen without a further query.
            assertEquals(1, server.asked.size)
        }
    }

    @Test
    fun adShownWhenTheServerSaysYesThenItsCloseOpensEachScreen() {
        // With the server answering yes, an ad is shown and runs through to its close callback,
        // after which each entry still opens its screen.
        AdControlServer(url, true).use {
            val home = open<MainActivity>()
            val entries = listOf(
                Triple(R.id.imageView8, NfcReading::class.java, "readCount"),
                Triple(R.id.imageView9, NfcWrite::class.java, "writeCount"),
                Triple(R.id.imageView11, NfcClearActivity::class.java, "formatCount")
            )
            for ((entry, screen, key) in entries) {
                assertEquals(screen.name, click(home, entry))
                assertEquals(2, count(key))
            }
        }
    }

    @Test
    fun withNoServerTheScreenStillOpens() {
        // No server is listening, so the request fails, RequestUtil reports false, and the entry
        // opens its screen anyway.
        val home = open<MainActivity>()
        assertEquals(NfcWrite::class.java.name, click(home, R.id.imageView9))
        assertEquals(2, count("writeCount"))
    }
}
