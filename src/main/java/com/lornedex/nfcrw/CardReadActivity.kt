/*
 * Waits for NFC intents on an animated screen and handles each tag that passes the MifareClassic
 * check. It reads the tag's id, sector, block and size values and block contents through
 * nfcHelper, stores them as one "card" row with type 1, and opens NfcReadResult with the same
 * values. Gson serialises the block array so it fits both the text data column and a string extra.
 * Any Throwable during reading, storing or launching produces a single retry toast.
 */
package com.lornedex.nfcrw

import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.widget.Toast

import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_nfc_reading.*

class CardReadActivity : BaseNFCActivity() {
    private var mNfcAdapter: NfcAdapter? = null
    private var mTag: Tag? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfc_reading)

        waveview.setMBgColor(Color.parseColor("#66ccff"))
        waveview.mRadiusMin = 180f
        waveview.mRadiusMax = 500f
        waveview.wave()
        topbar.setTitle("手机读卡")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents that fail the card-type check return before any read or database work happens.
        if (!nfcHelper.hasCardType(intent, this, "MifareClassic")) return
        try {
            val nfcId = nfcHelper.readNFC_ID(intent)
            val sector = nfcHelper.getSectorCount(intent)
            val block = nfcHelper.getBlockCount(intent)
            val size = nfcHelper.getSize(intent)
            val arr: Array<Array<String?>> = nfcHelper.readCard(intent)
            val data: String = Gson().toJson(arr)

            val dbHelper = MyDatabaseHelper(this,"NfcData.db",1)
            val db = dbHelper.writableDatabase
            val values = ContentValues().apply {
                put("name","NFC卡")
                put("nfcId",nfcId)
                put("block",block)
                put("sector",sector)
                put("size",size)
                put("data",data)
                put("type",1)
            }
            db.insert("card",null,values)
            dbHelper.close()
            val resultIntent = Intent(this, NfcReadResult::class.java)
            resultIntent.putExtra("nfcId", nfcId)
            resultIntent.putExtra("name", "NFC卡")
            // The counts are converted to Strings for the extras, while the ContentValues above
            // receive them unconverted.
            resultIntent.putExtra("block", block.toString())
            resultIntent.putExtra("sector", sector.toString())
            resultIntent.putExtra("size", size.toString())
            resultIntent.putExtra("data", data)
            startActivity(resultIntent)
        } catch (e: Throwable){
            Toast.makeText(this, "读取失败，请重试！", Toast.LENGTH_SHORT).show()
        }

    }
}
