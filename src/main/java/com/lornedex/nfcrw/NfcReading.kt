/*
 * Waits for a MifareClassic tag, reads the whole card and hands the result to NfcReadResult.
 * onNewIntent shows the tag ID on the main thread. A background thread then gathers the sector,
 * block and size counts and the card data, saves them as one cardHistory row and starts the result
 * screen with them as string extras. On failure the thread restores the waiting prompt on the UI
 * thread, and onResume restores the same state whenever the screen returns to the front.
 */
package com.lornedex.nfcrw

import android.content.Intent
import android.content.ContentValues
import android.graphics.Color
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.QMUITopBar

class NfcReading : BaseNFCActivity() {
    private var mNfcAdapter: NfcAdapter? = null
    private var mTag: Tag? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfc_reading)
        findViewById<WaveView>(R.id.waveview).mBgColor = Color.parseColor("#66ccff")
        findViewById<WaveView>(R.id.waveview).mRadiusMin = 180f
        findViewById<WaveView>(R.id.waveview).mRadiusMax = 500f
        findViewById<WaveView>(R.id.waveview).wave()
        findViewById<QMUITopBar>(R.id.topbar).setTitle("手机读卡")
        val title = intent.getStringExtra("title")
        // The caller may replace the default title through the title extra.
        if (!StringUtil.isEmpty(title)) {
            findViewById<QMUITopBar>(R.id.topbar).setTitle(title)
        }
    }

    /**
     * Resetting the prompt and the wave here puts the screen back in its waiting state after
     * returning from NfcReadResult.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.textView).text = "请贴近NFC卡片或标签"
        findViewById<WaveView>(R.id.waveview).visibility = View.VISIBLE
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (!nfcHelper.hasCardType(intent, this, "MifareClassic")) {
            return
        }
        // This outer catch covers only readNFC_ID, the view updates and starting the thread.
        // Failures inside the thread go to the inner catch instead.
        try {
            val id = nfcHelper.readNFC_ID(intent)
            findViewById<TextView>(R.id.textView).text =
                "检测到：$id \n正在读取..."
            findViewById<WaveView>(R.id.waveview).visibility = View.INVISIBLE
            // Reading the whole card and inserting into the database run off the main thread. The
            // ID was already read on the main thread for the status text.
            Thread(Runnable {
                try {
                    val sector = nfcHelper.getSectorCount(intent)
                    val block = nfcHelper.getBlockCount(intent)
                    val size = nfcHelper.getSize(intent)
                    val datas = nfcHelper.readCard(intent)
                    val data = Gson().toJson(datas)
                    //保存读取历史到数据库
                    val dbHelper = MyDatabaseHelper(
                        this,
                        "NfcData.db", 1
                    )
                    val db = dbHelper.writableDatabase
                    val values = ContentValues()
                    values.put("name", "NFC卡")
                    values.put("nfcId", id)
                    values.put("block", block)
                    values.put("sector", sector)
                    values.put("size", size)
                    values.put("data", data)
                    // Type 1 marks a read in cardHistory; 2 is used for writes and 3 for formats.
                    values.put("type", 1)
                    db.insert("cardHistory", null, values)
                    dbHelper.close()
                    val resultIntent = Intent(this, NfcReadResult::class.java)
                    resultIntent.putExtra("nfcId", id)
                    resultIntent.putExtra("name", "NFC卡")
                    // Counts are sent as strings because NfcReadResult reads every extra with
                    // getStringExtra, which gives null for an Int extra.
                    resultIntent.putExtra("block", block.toString())
                    resultIntent.putExtra("sector", sector.toString())
                    resultIntent.putExtra("size", size.toString())
                    resultIntent.putExtra("data", data)
                    startActivity(resultIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Views may only be touched on the UI thread, so the reset is posted back
                    // there.
                    runOnUiThread {
                        findViewById<TextView>(R.id.textView).text = "请贴近NFC卡片或标签"
                        findViewById<WaveView>(R.id.waveview).visibility = View.VISIBLE
                        Toast.makeText(this, "读取失败，请重试！", Toast.LENGTH_SHORT).show()
                    }
                }
            }).start()
        } catch (throwable: Throwable) {
            Toast.makeText(this, "读取失败，请重试！", Toast.LENGTH_SHORT).show()
        }
    }
}
