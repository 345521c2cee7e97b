/*
 * Process-wide holder for the ad SDK: init calls TTAdSdk.init at most once, guarded by sInit, and
 * get returns the SDK's manager, throwing IllegalStateException if init has not run.
 */
package com.lornedex.nfcrw.toutiao.config

import android.content.Context

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * Holds the ad SDK's manager; MyApplication sets the SDK up once.
 */
object TTAdManagerHolder {
    private var sInit = false

    fun get(): TTAdManager {
        check(sInit) { "TTAdSdk is not init, please check." }
        return TTAdSdk.getAdManager()
    }

    fun init(context: Context) {
        if (!sInit) {
            TTAdSdk.init(context, TTAdConfig.Builder().appId("YOUR_APP_ID").build())
            sInit = true
        }
    }
}
