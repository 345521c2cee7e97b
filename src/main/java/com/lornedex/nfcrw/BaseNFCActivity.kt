package com.lornedex.nfcrw

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lornedex.nfcrw.utils.NFCHelper

/**
 * The NFC screens: tags reach the screen in front through foreground dispatch, on from onResume to onPause.
 */
open class BaseNFCActivity : AppCompatActivity() {
    lateinit var nfcHelper: NFCHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nfcHelper = NFCHelper(this)
    }

    override fun onResume() {
        super.onResume()
        // 设备支持NFC但没有打开时，引导用户去设置里开启
        if (nfcHelper.isSupportNFC() && !nfcHelper.isEnableNFC()) {
            nfcHelper.showNFCSetting(this)
        }
        nfcHelper.registerNFC(this)
    }

    override fun onPause() {
        super.onPause()
        nfcHelper.unRegisterNFC(this)
    }
}
