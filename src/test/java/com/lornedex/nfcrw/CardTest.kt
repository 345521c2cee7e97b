/*
 * Robolectric tests that tap a MifareCard on the reading, card-list, writing and format screens by
 * handing its tap intent to newIntent, then check toasts, the card's blocks, the started screen
 * and the rows left in the cardHistory and card tables. The card starts as a 16-sector, 1024-byte
 * card with ID 1A2B3C4D; setKeys changes one sector's key so that sector no longer authenticates,
 * and present = false takes the card away. Support's helpers open activities, read the database
 * and wait for work handed back to the main looper.
 */
package com.lornedex.nfcrw

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.nfc.NfcAdapter
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.lornedex.nfcrw.utils.NFCHelper
import com.lornedex.nfcrw.stubs.MifareCard
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CardTest {
    /**
     * A fresh card for every test, since JUnit builds a new CardTest instance per test method.
     */
    private val card = MifareCard()
    private lateinit var adapter: NfcAdapter

    @Before
    fun nfcOn() {
        // Each test starts with NFC present and on; the adapter is kept so tests can inspect or
        // switch it through its shadow.
        adapter = nfc()
    }

    /**
     * Uppercase, two digits per byte: {0x1A, 0x0F} gives "1A0F", the same form the app stores
     * blocks in.
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it) }

    /** Taps [card] on a reader screen and returns the result screen it opens. */
    private fun tapReader(intent: Intent = Intent(app, NfcReading::class.java)): Intent {
        val reader = Robolectric.buildActivity(NfcReading::class.java, intent).setup()
        // newIntent hands the tap to the activity's onNewIntent, the way foreground dispatch
        // delivers a tag to the screen in front.
        reader.newIntent(card.tapIntent())
        // Returns as soon as the reader has started a screen, and fails once await times out if
        // none starts.
        return await { started(reader.get()) }
    }

    /** The text views under [view], in layout order. */
    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(view: View) = textViews(view).map { it.text }

    @Test
    fun readingSavesHistoryAndOpensTheResult() {
        val result = tapReader()
        assertEquals(NfcReadResult::class.java.name, result.component!!.className)
        // single() also proves one tap writes exactly one history row.
        val row = rows("cardHistory").single()
        // 16 sectors of 4 blocks make 64 blocks, and 64 × 16 bytes make 1024; type 1 marks a read.
        assertEquals(listOf("1A2B3C4D", "16", "64", "1024", "1"), listOf("nfcId", "sector", "block", "size", "type").map { row.getAsString(it) })
        // data is a JSON array per sector, each holding one hex string or null per block.
        val data = Gson().fromJson(row.getAsString("data"), Array<Array<String?>>::class.java)
        assertEquals(hex(card.blocks[0]), data[0][0])
        // data[15][3] is block 63, the trailer of the last sector.
        assertEquals("000000000000FF078069FFFFFFFFFFFF", data[15][3])

        val screen = open<NfcReadResult>(result)
        assertEquals(listOf("1A2B3C4D", "NFC卡", "1024 byte"), listOf(R.id.textView18, R.id.textView3, R.id.textView21)
            .map { screen.findViewById<TextView>(it).text.toString() })
        assertEquals(19, screen.findViewById<TextView>(R.id.textView20).text.length)
    }

    @Test
    fun detailsListEveryBlockUnderItsSector() {
        // Changing sector 5's key makes its four block lines show the missing-key message checked
        // below.
        card.setKeys(5, ByteArray(6) { 0x42 })
        val resultScreen = open<NfcReadResult>(tapReader())
        resultScreen.findViewById<View>(R.id.button_detail).performClick()
        val details = open<CardDetailActivity>(started(resultScreen)!!)

        val storage = texts(details.findViewById<QMUIGroupListView>(R.id.grouplistview)).map { it.toString() }
        assertEquals(true, storage.containsAll(listOf("16", "64", "1024 byte")))
        val lines = texts(details.findViewById<LinearLayout>(R.id.lay))
        // One heading plus four block lines per sector gives 16 × 5 = 80 lines, so sector k's
        // heading sits at index 5k.
        assertEquals(16 * 5, lines.size)
        assertEquals(listOf("0扇区", hex(card.blocks[0])), lines.take(2).map { it.toString() })
        // Block 0 carries one coloured span and the trailer, block 3 at index 4, carries three
        // across its 32 hex characters.
        assertEquals(1, (lines[1] as Spanned).getSpans(0, 32, ForegroundColorSpan::class.java).size)
        assertEquals(3, (lines[4] as Spanned).getSpans(0, 32, ForegroundColorSpan::class.java).size)
        // Sector 5's heading is at index 25, so indices 26 to 29 are its four blocks.
        assertEquals(List(4) { "没有找到对应的密钥或者死区或者数据丢失" }, lines.subList(26, 30).map { it.toString() })
        // Index 31 is sector 6's first block, card block 24 (6 × 4), read normally right after the
        // locked sector.
        assertEquals(hex(card.blocks[24]), lines[31].toString())
    }

    @Test
    fun busCardEntryOpensTheTitledReader() {
        // An even readCount is the case AdGateTest shows going straight through without asking the
        // server, so started() already holds the intent without await.
        app.getSharedPreferences("adcount", Context.MODE_PRIVATE).edit().putInt("readCount", 2).commit()
        val home = open<MainActivity>()
        home.findViewById<View>(R.id.imageView10).performClick()
        val intent = started(home)!!
        val reader = open<NfcReading>(intent)
        // The entry opens the ordinary reader under a bus-card title; that same intent is then
        // used for a tap to show the screen still reads a card.
        assertEquals("公交卡扫描", reader.findViewById<QMUITopBar>(R.id.topbar).title.toString())
        assertEquals(NfcReadResult::class.java.name, tapReader(intent).component!!.className)
    }

    /**
     * Fills sector, block and data, then presses write; tapped = false leaves out the tap for the
     * no-card case.
     */
    private fun writeScreen(sector: String, block: String, data: String, tapped: Boolean = true): NfcWrite {
        val controller = Robolectric.buildActivity(NfcWrite::class.java).setup()
        if (tapped) controller.newIntent(card.tapIntent())
        val screen = controller.get()
        screen.findViewById<EditText>(R.id.sectorEdit).setText(sector)
        screen.findViewById<EditText>(R.id.blockEdit).setText(block)
        screen.findViewById<EditText>(R.id.dataEdit).setText(data)
        screen.findViewById<View>(R.id.writeData).performClick()
        return screen
    }

    @Test
    fun writeStoresTheBlockOnTheCard() {
        val screen = writeScreen("1", "5", "00112233445566778899AABBCCDDEEFF")
        // The top bar is #4888ff, fully opaque.
        assertEquals(0xff4888ff.toInt(), (screen.findViewById<View>(R.id.topbar).background as ColorDrawable).color)
        assertEquals("写入成功", toast())
        assertEquals("00112233445566778899AABBCCDDEEFF", hex(card.blocks[5]))
        // A successful write leaves one history row with type 2.
        assertEquals(2, rows("cardHistory").single().getAsInteger("type"))
    }

    @Test
    fun writeRejectsEachBadInputAndWritesNothing() {
        val good = "00112233445566778899AABBCCDDEEFF"
        // Each case is sector, block, data and the expected toast; the last data is 32 characters
        // long but ends in XX, so only the hex check rejects it.
        val cases = listOf(
            listOf("", "5", good, "扇区不能为空"), listOf("1", "", good, "块不能为空"),
            listOf("1", "5", "", "数据不能为空"), listOf("1", "5", "0011", "数据应为32个字符"),
            listOf("1", "5", "0011223344556677889900AABBCCDDXX", "数据要为16进制的32个字符")
        )
        for ((sector, block, data, message) in cases) {
            // A new tapped screen per case, so only the named input is wrong.
            writeScreen(sector, block, data)
            assertEquals(message, toast())
        }
        writeScreen("1", "5", good, tapped = false)
        // Valid input with no tapped card gets the prompt to tap one.
        assertEquals("请贴要写入的卡", toast())
        // a block outside the sector that was authenticated is refused by the card
        writeScreen("2", "5", good)
        // Sector 2 holds blocks 8 to 11, while block 5 lies in sector 1 (5 / 4 = 1), so the write
        // error toast is expected.
        assertEquals("写入错误，请把卡片贴到摄像头附近！", toast())
        card.setKeys(1, ByteArray(6) { 0x42 })
        writeScreen("1", "5", good)
        // With sector 1's key changed, authentication fails and the retry toast appears.
        assertEquals("写入失败请重试", toast())
        // Block 5 is still 16 zero bytes, so no rejected attempt reached the card.
        assertEquals(hex(ByteArray(16)), hex(card.blocks[5]))
    }

    /** Presses format on [screen] and confirms the warning. */
    private fun format(screen: Activity) {
        screen.findViewById<View>(R.id.button).performClick()
        // The confirm button is found by its text among the latest dialog's views and clicked.
        textViews(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == "确定" }.performClick()
    }

    @Test
    fun formatZeroesDataBlocksButNotMakerBlockOrTrailers() {
        // Every data block gets 0x5A so zeroing is visible; block 0 and the trailers (i % 4 == 3)
        // keep their contents.
        card.blocks.forEachIndexed { i, block -> if (i > 0 && i % 4 != 3) block.fill(0x5A) }
        val maker = card.blocks[0].copyOf()
        val trailers = (0 until 16).map { card.blocks[it * 4 + 3].copyOf() }
        val controller = Robolectric.buildActivity(NfcClearActivity::class.java).setup()
        val screen = controller.get()
        screen.findViewById<View>(R.id.button).performClick()
        // Pressing format before any tap only asks for the card.
        assertEquals("请把卡片贴到手机背面", toast())

        controller.newIntent(card.tapIntent())
        // The tap shows the card's ID on screen before anything is formatted.
        assertEquals("ID:1A2B3C4D", screen.findViewById<TextView>(R.id.textView).text.toString())
        format(screen)

        assertEquals("格式化成功", toast())
        assertArrayEquals(maker, card.blocks[0])
        // Every block other than block 0 and the trailers must now be all zeros.
        assertEquals(true, card.blocks.withIndex().all { (i, b) -> i == 0 || i % 4 == 3 || b.all { it == 0.toByte() } })
        assertEquals(trailers.map { hex(it) }, (0 until 16).map { hex(card.blocks[it * 4 + 3]) })
        // Formatting leaves one history row of type 3.
        assertEquals(3, rows("cardHistory").single().getAsInteger("type"))
        card.present = false
        format(screen)
        // With the card gone the second format fails with its own toast.
        assertEquals("格式化失败", toast())
    }

    @Test
    fun formatZeroesTheDataBlocksOfEverySectorOfA4KCard() {
        // 40 sectors is the MIFARE Classic 4K layout, whose last 8 sectors have 16 blocks each, so
        // trailers are found with isTrailer rather than i % 4.
        val big = MifareCard(sectors = 40)
        big.blocks.forEachIndexed { i, block -> if (i > 0 && !big.isTrailer(i)) block.fill(0x5A) }
        val controller = Robolectric.buildActivity(NfcClearActivity::class.java).setup()
        controller.newIntent(big.tapIntent())
        format(controller.get())
        assertEquals("格式化成功", toast())
        assertEquals(true, big.blocks.withIndex().all { (i, b) -> i == 0 || big.isTrailer(i) || b.all { it == 0.toByte() } })
    }

    @Test
    fun blankingASmallNdefTagWritesOneEmptyRecord() {
        // classic = false gives a tag seen only through NDEF; noNdefMessage must return true and
        // leave a single record with an empty payload.
        val tag = MifareCard(ndefMaxSize = 46)
        assertEquals(true, NFCHelper(app).noNdefMessage(tag.tapIntent(classic = false)))
        assertEquals(0, tag.ndefMessage!!.records.single().payload.size)
    }

    @Test
    fun cardListReadSavesACardRowAndOpensTheResult() {
        val reader = Robolectric.buildActivity(CardReadActivity::class.java).setup()
        reader.newIntent(card.tapIntent())
        assertEquals(NfcReadResult::class.java.name, started(reader.get())!!.component!!.className)
        val row = rows("card").single()
        // The card list saves one card row with this ID and type 1.
        assertEquals(listOf("1A2B3C4D", "1"), listOf(row["nfcId"], row.getAsString("type")))
    }

    @Test
    fun lockedSectorReadsAsNullsAndTheOthersRead() {
        card.setKeys(7, ByteArray(6) { 0x11 })
        tapReader()
        val data = Gson().fromJson(rows("cardHistory").single().getAsString("data"), Array<Array<String?>>::class.java)
        // Locked sector 7 reads as four nulls, while sector 8's first block, card block 32, still
        // reads normally.
        assertEquals(listOf(null, null, null, null), data[7].toList())
        assertEquals(hex(card.blocks[32]), data[8][0])
    }

    @Test
    fun cardTakenAwayOrNotClassicOnlyToasts() {
        val reader = Robolectric.buildActivity(CardReadActivity::class.java).setup()
        card.present = false
        reader.newIntent(card.tapIntent())
        // A card taken away before the read gets the retry toast.
        assertEquals("读取失败，请重试！", toast())
        reader.newIntent(card.tapIntent(classic = false))
        assertEquals("不支持MifareClassic卡", toast())
        // Neither failure starts a screen or saves a card row.
        assertNull(started(reader.get()))
        assertEquals(0, rows("card").size)
    }

    @Test
    fun tagsReachTheScreenInFrontOnlyWhileResumed() {
        val controller = Robolectric.buildActivity(NfcReading::class.java).setup()
        val screen: Activity = controller.get()
        // The resumed screen is the adapter's enabled activity and, after pause, its disabled one,
        // as BaseNFCActivity's onResume and onPause arrange.
        assertSame(screen, shadowOf(adapter).enabledActivity)
        controller.pause()
        assertSame(screen, shadowOf(adapter).disabledActivity)
    }

    @Test
    fun nfcSwitchedOffOffersTheSettings() {
        // NFC present but switched off makes BaseNFCActivity's onResume show the dialog offering
        // the settings.
        shadowOf(adapter).setEnabled(false)
        open<NfcWrite>()
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(true, dialog.isShowing)
        assertEquals("当前应用需要您开启NFC,是否立即去设置界面开启?", shadowOf(dialog).message.toString())
    }
}
