/*
 * Shows a summary of one card read. onCreate takes the string extras that NfcReading puts on its
 * intent and fills the labels, with the ID and the name each appearing in two views, then stamps
 * the current time. The detail button passes the same extras on to CardDetailActivity.
 */
package com.lornedex.nfcrw

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.widget.QMUITopBar
import java.text.SimpleDateFormat
import java.util.Date

class NfcReadResult : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfc_read_result)
        findViewById<QMUITopBar>(R.id.topbar).setTitle("读卡结果")
        findViewById<QMUITopBar>(R.id.topbar).setBackgroundColor(Color.parseColor("#4888ff"))
        findViewById<QMUITopBar>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            finish() //返回
        }
        val nfcId = intent.getStringExtra("nfcId")
        val name = intent.getStringExtra("name")
        val block = intent.getStringExtra("block")
        val sector = intent.getStringExtra("sector")
        val size = intent.getStringExtra("size")
        val data = intent.getStringExtra("data")
        findViewById<TextView>(R.id.textView18).text = nfcId
        findViewById<TextView>(R.id.textView4).text = nfcId
        findViewById<TextView>(R.id.textView3).text = name
        findViewById<TextView>(R.id.textView19).text = name
        findViewById<TextView>(R.id.textView21).text = "$size byte"
        findViewById<TextView>(R.id.textView20).text = nowDateTime
        // The name sent on is fixed to NFC卡 rather than the received name. Block, sector and size
        // are forwarded as strings.
        findViewById<Button>(R.id.button_detail).setOnClickListener {
            val intent = Intent(this@NfcReadResult, CardDetailActivity::class.java)
            intent.putExtra("nfcId", nfcId)
            intent.putExtra("name", "NFC卡")
            intent.putExtra("block", block.toString())
            intent.putExtra("sector", sector.toString())
            intent.putExtra("size", size.toString())
            intent.putExtra("data", data)
            startActivity(intent)
        }
    }

    /**
     * Computed on every access, so the shown time is when the screen was built, not when the card
     * was read. The pattern gives year-month-day and 24-hour time to the second, in the default
     * time zone.
     */
    val nowDateTime: String
        get() {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return sdf.format(Date())
        }
}
