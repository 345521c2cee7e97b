/*
 * Robolectric tests of the screens that need no card: tutorials, adding a bank card, feedback,
 * about, the web page and URI decoding in NFCHelper. pageOpened checks that a click started
 * WebViewActivity and returns its url extra, the key WebViewActivity reads.
 */
package com.lornedex.nfcrw

import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.lornedex.nfcrw.utils.NFCHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private fun pageOpened(from: android.app.Activity): String {
        val intent = started(from)!!
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        return intent.getStringExtra("url")!!
    }

    @Test
    fun eachTutorialOpensItsArticle() {
        val course = open<CourseActivity>()
        listOf(R.id.list1, R.id.list2, R.id.list3, R.id.list4, R.id.list5).forEachIndexed { i, id ->
            course.findViewById<TextView>(id).performClick()
            // List entry i opens article i + 1 from the app's assets.
            assertEquals("file:///android_asset/article/${i + 1}.html", pageOpened(course))
            // Opening the asset throws if the article is missing, so every linked page must exist.
            app.assets.open("article/${i + 1}.html").close()
        }
    }

    @Test
    fun addBankCardSavesATypeThreeRowAndClearsTheFields() {
        val screen = open<AddBankActivity>()
        val bank = screen.findViewById<EditText>(R.id.bank)
        val number = screen.findViewById<EditText>(R.id.idCard)
        val add = screen.findViewById<TextView>(R.id.button3)
        add.performClick()
        // Checks run in order, so an empty bank name is reported before the number.
        assertEquals("银行卡类别不能为空", toast())
        bank.setText("招商银行")
        add.performClick()
        assertEquals("卡号不能为空", toast())
        // Failed checks save nothing.
        assertEquals(0, rows("card").size)

        number.setText("6225880100000000")
        add.performClick()
        assertEquals("添加成功", toast())
        val row = rows("card").single()
        // Type 3 marks a bank card; the bank goes in name and the number in nfcId.
        assertEquals(listOf("招商银行", "6225880100000000", 3), listOf(row["name"], row["nfcId"], row.getAsInteger("type")))
        // Both fields are cleared after saving.
        assertEquals("", bank.text.toString() + number.text.toString())
    }

    @Test
    fun feedbackNeedsContentThenContact() {
        val screen = open<FeedbackActivity>()
        val content = screen.findViewById<EditText>(R.id.text_content)
        val link = screen.findViewById<EditText>(R.id.text_link)
        val submit = screen.findViewById<TextView>(R.id.button2)
        link.setText("user@example.com")
        submit.performClick()
        // Content is checked before contact, so a filled contact with no content still gets the
        // content prompt.
        assertEquals("请输入反馈内容", toast())
        content.setText("读卡很快")
        link.setText("")
        submit.performClick()
        assertEquals("请输入联系方式", toast())
        link.setText("user@example.com")
        submit.performClick()
        assertEquals("提交成功", toast())
        // A successful submit clears both fields.
        assertEquals("", content.text.toString() + link.text.toString())
    }

    @Test
    fun aboutShowsNameAndVersionAndOpensBothLinks() {
        val about = open<AboutActivity>()
        assertEquals("NFC读写", about.findViewById<TextView>(R.id.textView34).text.toString())
        assertEquals("1.0", about.findViewById<TextView>(R.id.textView35).text.toString())
        about.findViewById<TextView>(R.id.textView36).performClick()
        // Each link opens its own page in WebViewActivity.
        assertEquals("http://www.cardtool.example/nfc-ysxy", pageOpened(about))
        about.findViewById<TextView>(R.id.textView33).performClick()
        assertEquals("http://www.cardtool.example/userxy", pageOpened(about))
    }

    @Test
    fun webPageLoadsTheUrlExtra() {
        val url = "file:///android_asset/article/3.html"
        val page = open<WebViewActivity>(Intent(app, WebViewActivity::class.java).putExtra("url", url))
        // The shadow WebView records the last URL loaded, proving the extra reached loadUrl.
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    /**
     * Wraps one record in the intent shape an NDEF discovery delivers.
     */
    private fun ndefIntent(record: NdefRecord) = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(NdefMessage(record)))

    @Test
    fun readUriExpandsTheNfcForumPrefixCode() {
        val helper = NFCHelper(app)
        assertEquals("https://www.example.com/nfc", helper.readNFC_Uri(ndefIntent(NdefRecord.createUri("https://www.example.com/nfc"))).toString())
        // The same round trip for a urn: address, whose prefixes sit near the end of the table.
        assertEquals("urn:nfc:sn:42", helper.readNFC_Uri(ndefIntent(NdefRecord.createUri("urn:nfc:sn:42"))).toString())
        // Payload code 0x24 is one past the last code in UriPrefix, 0x23, so the test expects null
        // instead of a URI.
        val unknownCode = NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, null, byteArrayOf(0x24, 'a'.code.toByte()))
        assertNull(helper.readNFC_Uri(ndefIntent(unknownCode)))
    }
}
