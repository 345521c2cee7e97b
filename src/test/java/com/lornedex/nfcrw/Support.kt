/*
 * Shared helpers for the Robolectric tests: the application, launching activities, reading started
 * screens and toasts, switching NFC, reading the app's SQLite tables and waiting for results
 * handed back from other threads.
 */
package com.lornedex.nfcrw

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.DatabaseUtils
import android.nfc.NfcAdapter
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

val app get() = RuntimeEnvironment.getApplication()

/**
 * setup() runs create, start, postCreate and resume, so the screen is resumed and NFC screens have
 * registered for tags.
 */
inline fun <reified T : Activity> open(intent: Intent = Intent(app, T::class.java)): T =
    Robolectric.buildActivity(T::class.java, intent).setup().get()

/** The screen [activity] started last, or null. */
fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

/**
 * The text of the latest toast, or null when none has been shown.
 */
fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** NFC hardware present and switched on (or off). */
fun nfc(enabled: Boolean = true): NfcAdapter {
    // Without FEATURE_NFC, getDefaultAdapter returns null.
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    return NfcAdapter.getDefaultAdapter(app).also { shadowOf(it).setEnabled(enabled) }
}

/**
 * Opens the app's NfcData.db at version 1 and returns every row of the table, ordered by id, as
 * ContentValues.
 */
fun rows(table: String): List<ContentValues> =
    MyDatabaseHelper(app, "NfcData.db", 1).readableDatabase.query(table, null, null, null, null, null, "id").use { c ->
        generateSequence { if (c.moveToNext()) ContentValues().also { DatabaseUtils.cursorRowToContentValues(c, it) } else null }.toList()
    }

/** Runs the main looper until [done] holds, for work that another thread hands back. */
fun <T> await(done: () -> T?): T {
    // Up to 200 rounds of 25 ms looper time plus 25 ms real sleep, about 10 s, before timing out.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
        done()?.let { return it }
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}
