/*
 * Writes one 16-byte block, chosen by sector and block number, to a MifareClassic card. The card
 * must be tapped first, so onNewIntent stores its intent in writeIntent. The write button then
 * checks the three text fields, converts the hex data with hexToByte and calls
 * nfcHelper.writeBlockBySb. After the attempt, writeHistoryToDb reads the card again and stores it
 * as a cardHistory row. Every outcome, including exceptions, is reported through a toast.
 */
package com.lornedex.nfcrw

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.QMUITopBar
import java.io.IOException

class NfcWrite : BaseNFCActivity() {
    /**
     * Set by onNewIntent to the last MifareClassic tag's intent; the write button and
     * writeHistoryToDb both need it.
     */
    var writeIntent: Intent? = null
    var isWrite = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfc_write)
        findViewById<QMUITopBar>(R.id.topbar).setTitle("写卡")
        findViewById<QMUITopBar>(R.id.topbar).addLeftBackImageButton().setOnClickListener { //返回
            finish()
        }
        findViewById<Button>(R.id.writeData).setOnClickListener {
            val sector = findViewById<EditText>(R.id.sectorEdit).text.toString()
            val block = findViewById<EditText>(R.id.blockEdit).text.toString()
            val data = findViewById<EditText>(R.id.dataEdit).text.toString()
            // Checks run in this order and stop at the first failure. The data must be exactly 32
            // hex characters, which hexToByte turns into 16 bytes, the size of one MIFARE Classic
            // block.
            if (TextUtils.isEmpty(sector)) {
                Toast.makeText(this, "扇区不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(block)) {
                Toast.makeText(this, "块不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(data)) {
                Toast.makeText(this, "数据不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (data.length != 32) {
                Toast.makeText(this, "数据应为32个字符", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!StringUtil.IsHex(data)) {
                Toast.makeText(this, "数据要为16进制的32个字符", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            Log.d(
                "writeError",
                sector + "-" + block + "-" + data + "-" + StringUtil.IsHex(data)
            )
            // The form is checked before the tag, so a bad form reports its own error even with no
            // card present.
            if (writeIntent == null) {
                Toast.makeText(this, "请贴要写入的卡", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            try {
                Toast.makeText(this, "开始写入，请保持卡片不动", Toast.LENGTH_SHORT).show()
                val bytes = hexToByte(data)
                // sector and block are parsed with toInt, so text that is not an integer throws
                // NumberFormatException and ends in the catch below.
                val written = nfcHelper.writeBlockBySb(
                    writeIntent, sector.toInt(), block.toInt(), bytes
                )
                // History is saved before the result toast, whether or not the write succeeded.
                writeHistoryToDb()
                if (written) {
                    Toast.makeText(this, "写入成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "写入失败请重试", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Throwable) {
                Toast.makeText(this, "写入错误，请把卡片贴到摄像头附近！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * For "00112233445566778899AABBCCDDEEFF", the first pair gives 0 and the last pair "FF" gives
     * 255, stored as byte -1. The 32 characters yield 16 bytes.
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

    /**
     * Runs after writeBlockBySb, so the data column holds the card contents as read back after the
     * write, stored as Gson JSON in NfcData.db with type 2.
     */
    @Throws(IOException::class)
    fun writeHistoryToDb() {
        if (writeIntent == null) {
            return
        }
        val id = nfcHelper.readNFC_ID(writeIntent)
        val sector = nfcHelper.getSectorCount(writeIntent)
        val block = nfcHelper.getBlockCount(writeIntent)
        val size = nfcHelper.getSize(writeIntent)
        val datas = nfcHelper.readCard(writeIntent)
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
        values.put("type", 2)
        db.insert("cardHistory", null, values)
        dbHelper.close()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (!nfcHelper.hasCardType(intent, this, "MifareClassic")) {
            return
        }
        // Only the intent is kept here. Apart from reading the ID for the toast, the card is not
        // accessed until the write button is pressed.
        writeIntent = intent
        val id = nfcHelper.readNFC_ID(writeIntent)
        Toast.makeText(this, "获取到卡：$id", Toast.LENGTH_SHORT).show()
    }
}
