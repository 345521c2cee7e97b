/*
 * Stand-in for the ad SDK (an ad service; no registry serves it here), with only the members this app calls.
 * A reward video loads at once, is cached, and when shown plays through to its close callback.
 */
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context

class TTAdConfig private constructor(val appId: String) {
    class Builder {
        private var appId = ""
        fun appId(appId: String) = apply { this.appId = appId }
        fun build() = TTAdConfig(appId)
    }
}

object TTAdSdk {
    private var manager: TTAdManager? = null

    @JvmStatic
    fun init(context: Context, config: TTAdConfig) {
        // Ignores context and config; the real SDK sets up with the given app ID.
        manager = TTAdManager()
    }

    @JvmStatic
    fun getAdManager(): TTAdManager = checkNotNull(manager) { "TTAdSdk.init was not called" }
}

class TTAdManager {
    fun createAdNative(context: Context) = TTAdNative()
}

enum class TTAdLoadType { LOAD }

object TTAdConstant {
    enum class RitScenes { CUSTOMIZE_SCENES }
}

class AdSlot private constructor(val codeId: String, val adLoadType: TTAdLoadType) {
    class Builder {
        private var codeId = ""
        private var adLoadType = TTAdLoadType.LOAD
        fun setCodeId(codeId: String) = apply { this.codeId = codeId }
        fun setAdLoadType(adLoadType: TTAdLoadType) = apply { this.adLoadType = adLoadType }
        fun build() = AdSlot(codeId, adLoadType)
    }
}

class TTAdNative {
    interface RewardVideoAdListener {
        fun onError(code: Int, message: String)
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd)
        fun onRewardVideoCached()
        fun onRewardVideoCached(ad: TTRewardVideoAd)
    }

    /**
     * Answers synchronously with a ready ad; the real SDK loads it over the network and calls back
     * later.
     */
    fun loadRewardVideoAd(adSlot: AdSlot, listener: RewardVideoAdListener) {
        val ad = TTRewardVideoAd()
        listener.onRewardVideoAdLoad(ad)
        listener.onRewardVideoCached()
        listener.onRewardVideoCached(ad)
    }
}

interface TTAppDownloadListener {
    fun onIdle()
    fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String)
    fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String)
    fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String)
    fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String)
    fun onInstalled(fileName: String, appName: String)
}

class TTRewardVideoAd {
    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onVideoError()
        fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String, errorCode: Int, errorMsg: String)
        fun onSkippedVideo()
    }

    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        this.listener = listener
    }

    fun setRewardPlayAgainInteractionListener(listener: RewardAdInteractionListener) {}

    fun setDownloadListener(listener: TTAppDownloadListener) {}

    /**
     * Fires show, complete, reward and close at once; the real SDK plays a full-screen video
     * first.
     */
    fun showRewardVideoAd(activity: Activity?, scenes: TTAdConstant.RitScenes, scenesTag: String) {
        listener?.run {
            onAdShow()
            onVideoComplete()
            onRewardVerify(true, 1, "reward", 0, "")
            onAdClose()
        }
    }
}
