/*
 * Displays a saved card read. The sector count, block count and size come from string extras and
 * fill summary rows. A JSON two-dimensional array in the "data" extra becomes one label per sector
 * and one view per block. A null block gets a fixed placeholder message, and certain blocks get
 * coloured spans over fixed character ranges. A parallel StringBuilder collects the same sector
 * and block text only for a debug log.
 */
package com.lornedex.nfcrw

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import kotlinx.android.synthetic.main.activity_card_detail.*

class CardDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_detail)

        topbar.setTitle("读卡结果")
        topbar.setBackgroundColor(Color.parseColor("#4888ff"))

        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // Every extra is read with getStringExtra, so senders must put block, sector and size as
        // Strings; a numeric extra would come back as null here.
        val nfcId = intent.getStringExtra("nfcId")
        val name = intent.getStringExtra("name")
        val block = intent.getStringExtra("block")
        val sector = intent.getStringExtra("sector")
        val size = intent.getStringExtra("size")
        val data = intent.getStringExtra("data")

        val sListItem1 = grouplistview.createItemView("扇区数：")
        sListItem1.detailText=sector

        val sListItem2 = grouplistview.createItemView("总块数：")
        sListItem2.detailText=block

        val sListItem3 = grouplistview.createItemView("内存大小：")
        // With a size extra of "1024" the row reads "1024 byte"; a missing extra shows "null
        // byte".
        sListItem3.detailText="$size byte"

        QMUIGroupListView.newSection(this)
                .setTitle("存储信息")
                .addItemView(sListItem1) {

                }
                .addItemView(sListItem2) {

                }
                .addItemView(sListItem3) {

                }.addTo(findViewById(R.id.grouplistview))

        // The outer index is the sector and the inner index the block within it; inner arrays may
        // differ in length because the loop below uses each one's own size.
        val sectors: Array<Array<String?>> = Gson().fromJson(data, Array<Array<String?>>::class.java)

        var builder = StringBuilder()
        val layout=findViewById<LinearLayout>(R.id.lay)
        for (i in sectors.indices){
            // trimIndent drops the blank first and last lines of the literal, so for i = 2 this
            // appends "2扇区" followed by one newline.
            builder.append("""
                ${i}扇区

                """.trimIndent())

            val textView = TextView(this)
            textView.text = "${i}扇区"
            textView.textSize = 14f
            textView.setPadding(40,10,10,10)
            layout.addView(textView)

            for (j in 0 until sectors[i].size){
                builder.append("""
                ${sectors[i][j]}

                """.trimIndent())

                val textView = TextView(this)
                val data =  sectors[i][j]
                textView.textSize = 12f
                textView.setBackgroundColor(Color.parseColor("#ffffff"))
                textView.setPadding(40,10,10,10)
                if (data == null){
                    textView.text = "没有找到对应的密钥或者死区或者数据丢失"
                }
                else{
                    // The single span uses an exclusive end of 32, so it colours indices 0 to 31
                    // and needs the string to hold at least 32 characters, or setSpan throws.
                    if (i==0 && j==0){
                        Log.d("testNull0", data)
                        val mt = SpannableStringBuilder(data)
                        mt.setSpan(ForegroundColorSpan(Color.parseColor("#a45fbe")), 0, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        textView.text = mt
                    }
                    else if (j==3){
                        Log.d("testNull3", data)
                        val mt = SpannableStringBuilder(data)
                        mt.setSpan(ForegroundColorSpan(Color.parseColor("#4fc1e9")), 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        mt.setSpan(ForegroundColorSpan(Color.parseColor("#ff6c00")), 12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        mt.setSpan(ForegroundColorSpan(Color.parseColor("#259f6c")), 20, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        textView.text = mt
                    }
                    else{
                        textView.text = data
                    }
                }
                layout.addView(textView)
            }
        }
        Log.d("FromJson", builder.toString())
    }
}
