/*
 * Lets the user record a bank card by hand. The button first checks that the bank and card-number
 * fields are not empty. It then inserts a row with type 3 into the "card" table of NfcData.db,
 * leaving sector, block, size and data unset. Finally it shows a result toast and clears both
 * fields.
 */
package com.lornedex.nfcrw

import android.content.ContentValues
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_add_bank.*

class AddBankActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_bank)

        topbar.setTitle("添加银行卡")
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        button3.setOnClickListener {
            // This local val shadows the bank view, which is why the view is later cleared through
            // this.bank.
            val bank = bank.text.toString()
            val cardNo = idCard.text.toString()
            if (StringUtil.isEmpty(bank)) {
                Toast.makeText(this, "银行卡类别不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (StringUtil.isEmpty(cardNo)) {
                Toast.makeText(this, "卡号不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Any Throwable from opening the database or inserting lands in the catch, which shows
            // the retry toast and leaves both fields as typed.
            try {
                Toast.makeText(this, "添加中...", Toast.LENGTH_SHORT).show()
                val dbHelper = MyDatabaseHelper(this,"NfcData.db",1)
                val db = dbHelper.writableDatabase
                val values = ContentValues().apply {
                    put("name",bank)
                    put("nfcId",cardNo)
                    put("type",3)
                }
                db.insert("card",null,values)
                dbHelper.close()
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show()
                this.bank.setText(null)
                idCard.setText(null)
            } catch (e: Throwable){
                Toast.makeText(this, "添加失败，请重试", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
