/*
 * Collects feedback text and a contact field. The button rejects submission with a toast if either
 * field is empty; otherwise it shows a success toast and clears both fields.
 */
package com.lornedex.nfcrw

import android.graphics.Color
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        topbar.setTitle("意见反馈")
        topbar.setBackgroundColor(Color.parseColor("#4888ff"))
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        button2.setOnClickListener {
            val content = text_content.text.toString()
            val link = text_link.text.toString()
            // Content is checked first, so with both fields empty only the content toast appears
            // and the handler stops there.
            if (StringUtil.isEmpty(content)) {
                Toast.makeText(this, "请输入反馈内容",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (StringUtil.isEmpty(link)) {
                Toast.makeText(this, "请输入联系方式",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Clearing happens only after both checks pass, so a rejected submission keeps what
            // was typed.
            Toast.makeText(this, "提交成功",Toast.LENGTH_SHORT).show()
            text_content.setText(null)
            text_link.setText(null)
        }
    }
}
