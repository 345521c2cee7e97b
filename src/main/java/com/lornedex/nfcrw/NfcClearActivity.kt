/*
 * Lets the user format a MifareClassic card. A wave animation invites a tap, and onNewIntent keeps
 * the tag's intent in saveIntent, shows its ID and hides the wave. Until a tag has been saved, the
 * button only shows a prompt. After that it asks for confirmation, calls nfcHelper.clearBlock with
 * the saved intent and records the card in cardHistory through writeHistoryToDb. Results are
 * reported only by toasts.
 */
package com.lornedex.nfcrw

import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.io.IOException

class NfcClearActivity : BaseNFCActivity() {
    var isWrite = false
    /**
     * Holds the intent of the most recent MifareClassic tag and stays null until one is scanned;
     * both the button handler and writeHistoryToDb stop early on null.
     */
    var saveIntent: Intent? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfc_clear)
        findViewById<WaveView>(R.id.waveview).mBgColor = Color.parseColor("#66ccff")
        findViewById<WaveView>(R.id.waveview).mRadiusMin = 180f
        findViewById<WaveView>(R.id.waveview).mRadiusMax = 500f
        findViewById<WaveView>(R.id.waveview).wave()
        findViewById<QMUITopBar>(R.id.topbar).setTitle("格式化")
        findViewById<QMUITopBar>(R.id.topbar).setBackgroundColor(Color.parseColor("#4888ff"))
        findViewById<QMUITopBar>(R.id.topbar).addLeftBackImageButton().setOnClickListener { //返回
            finish()
        }
        findViewById<Button>(R.id.button).setOnClickListener {
            if (saveIntent == null) {
                Toast.makeText(this, "请把卡片贴到手机背面", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val builder = QMUIDialog.MessageDialogBuilder(this)
            builder.setTitle("提示")
                .setMessage("若访问控制条件为只读，写入的数据讲无法修改或逆转，写入数据到扇区尾部可能会导致标签损坏，是否确定写入？")
                .addAction("取消") { dialog, _ -> dialog.dismiss() }
                .addAction(
                    "确定"
                ) { dialog, _ ->
                    dialog.dismiss()
                    Toast.makeText(this, "正在写入，请不要移开卡片", Toast.LENGTH_SHORT).show()
                    // History is recorded whether clearBlock returned true or false. An
                    // IOException from either call skips the remaining steps and shows the failure
                    // toast.
                    try {
                        if (nfcHelper.clearBlock(saveIntent)) {
                            Toast.makeText(this, "格式化成功", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this, "格式化失败", Toast.LENGTH_SHORT).show()
                        }
                        writeHistoryToDb()
                    } catch (e: IOException) {
                        Toast.makeText(this, "格式化失败", Toast.LENGTH_SHORT).show()
                    }
                }
                .show()
        }
    }

    /**
     * Reads the tag again through saveIntent and inserts one cardHistory row, with the card
     * contents stored as Gson JSON. Type 3 marks a format here; NfcReading uses 1 for reads and
     * NfcWrite uses 2 for writes.
     */
    @Throws(IOException::class)
    fun writeHistoryToDb() {
        if (saveIntent == null) {
            return
        }
        val id = nfcHelper.readNFC_ID(saveIntent)
        val sector = nfcHelper.getSectorCount(saveIntent)
        val block = nfcHelper.getBlockCount(saveIntent)
        val size = nfcHelper.getSize(saveIntent)
        val datas = nfcHelper.readCard(saveIntent)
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
        values.put("type", 3)
        db.insert("cardHistory", null, values)
        dbHelper.close()
    }

    /**
     * Turns each pair of characters into one byte. For "0AFF" the array has length 2: "0A" decodes
     * to 10 and "FF" to 255, which toByte wraps to -1. An odd trailing character is dropped, and a
     * non-hex pair makes Integer.decode throw NumberFormatException.
     */
    fun hexToByte(hex: String): ByteArray {
        val bytes = ByteArray(hex.length / 2)
        var i = 0
        while (i < bytes.size) {
            val offset = i * 2
            bytes[i] = Integer.decode("0x" + hex.substring(offset, offset + 2)).toByte()
            i++
        }
        return bytes
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Tags of other types are ignored and leave any earlier saveIntent in place.
        if (!nfcHelper.hasCardType(intent, this, "MifareClassic")) {
            return
        }
        val id = nfcHelper.readNFC_ID(intent)
        findViewById<TextView>(R.id.textView).text = "ID:$id"
        // Each new tap replaces the saved intent, so the button acts on the latest card.
        saveIntent = intent
        findViewById<WaveView>(R.id.waveview).visibility = View.INVISIBLE
    }
}
