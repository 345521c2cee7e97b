/*
 * Runs the home screen's four NFC entries (read, copy-write, clear and bus-card read) and puts a
 * rewarded video ad in front of every other use of each. Each click handler stores its kind in
 * clickType and reads a per-action counter from the "adcount" shared preferences. On an even count
 * it opens the target activity at once; on an odd count it asks RequestUtil.AdControlVisible
 * whether an ad is wanted, then either opens the activity or calls loadAd. loadAd requests a
 * rewarded video through mTTAdNative, which onActivityCreated must create first. The ad's close
 * callback then reads clickType to bump the right counter and open the matching screen.
 */
package com.lornedex.nfcrw.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.lornedex.nfcrw.CourseActivity
import com.lornedex.nfcrw.MyApplication
import com.lornedex.nfcrw.NfcClearActivity
import com.lornedex.nfcrw.NfcReading
import com.lornedex.nfcrw.NfcWrite
import com.lornedex.nfcrw.R
import com.lornedex.nfcrw.toutiao.config.TTAdManagerHolder
import com.lornedex.nfcrw.utils.RequestUtil

/**
 * Hosts the home layout; its state is the ad client and loaded ad, the pending click kind, and
 * in-memory copies of the persisted per-action counters.
 */
class HomeFragment : Fragment() {
    /**
     * Filled from the fragment arguments in onCreate; newInstance only puts "param1", so param2 is
     * null for fragments made that way.
     */
    private var param1: String? = null
    private var param2: String? = null
    //是否加载完成广告素材
    private var mIsLoaded: Boolean = false


    /**
     * Created at the end of onActivityCreated; loadAd dereferences it with !!, so it must be set
     * before any ad request.
     */
    private var mTTAdNative: TTAdNative? = null
    /**
     * Holds the most recently loaded rewarded ad so its listeners can be attached in
     * onRewardVideoAdLoad; each new load replaces it.
     */
    private var mttRewardVideoAd: TTRewardVideoAd? = null
    /**
     * True once a download-type ad has reported active progress, reset to false when the download
     * goes idle.
     */
    var mHasShowDownloadActive = false

    //读卡广告
    val readingCardAdCode = "YOUR_READ_CARD_AD_CODE_ID"

    //写卡广告
    val writeCardAdCode = "YOUR_WRITE_CARD_AD_CODE_ID"

    //清空卡内数据广告
    val formatCardAdCode = "YOUR_FORMAT_CARD_AD_CODE_ID"

    //点击类型：1读卡，2写卡，3清除数据，4公交卡
    var clickType = 1

    //记录操作次数为了控制播放广告的频次
    private var readCount = 1
    /**
     * These copies are refreshed from preferences at the start of each click, so the stored value,
     * not the field, decides the next branch.
     */
    var writeCount = 1
    var formatCount = 1

    /**
     * Bundle.getString returns null for a missing key, so absent arguments leave both params null
     * rather than failing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Click listeners are wired before the ad client exists; both happen in this one call, before
     * the fragment can take a tap.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initClickEvent()


        mTTAdNative = TTAdManagerHolder.get().createAdNative(MyApplication.getAppContext())
    }

    /**
     * Uses view!!, so it only works after onCreateView has returned the inflated layout.
     */
    private fun initClickEvent() {
        //教程宣传图片
        view!!.findViewById<ImageView>(R.id.imageView7)
            .setOnClickListener {
                startActivity(Intent(context, CourseActivity::class.java))
            }


        //读卡
        view!!.findViewById<LinearLayout>(R.id.imageView8)
            .setOnClickListener {
                // Set before any ad loads because onAdClose reads clickType to pick the
                // destination. The bus card entry uses 4, and shares readCount and the same ad code
                // with the plain reader.
                clickType = 1


                // Worked example: with nothing stored the count reads as 1, which is odd, so the
                // server check runs; after navigation it is saved as 2, so the next tap is even
                // and goes straight through, saving 3.
                readCount = getSaveCount("readCount")
                if (readCount % 2 == 0) {

                    startActivity(Intent(context, NfcReading::class.java))

                    // Re-reads the stored value instead of using readCount and adds one, which
                    // makes the next tap odd again and brings back the ad check.
                    saveCount("readCount", getSaveCount("readCount") + 1)

                } else {
                    //读取卡数据前请求是否显示广告
                    RequestUtil.AdControlVisible("39e6b750-5e0c-43f5-9262-aa6e210c996f") {

                        // A true answer hands off to loadAd, whose close callback does the
                        // counting and navigation, so the counter is not touched on that branch
                        // here.
                        if (it) {

                            loadAd(readingCardAdCode, 1)
                        } else {
                            val intent = Intent(context, NfcReading::class.java)
                            startActivity(intent)

                            // Counting a declined ad as a use moves the counter to even, so the
                            // next tap skips the server call.
                            saveCount("readCount", getSaveCount("readCount") + 1)
                        }


                    }


                }

            }


        //复制写卡
        view!!.findViewById<LinearLayout>(R.id.imageView9)
            .setOnClickListener {


                // Read later by onAdClose to choose NfcWrite and the "writeCount" key.
                clickType = 2

                writeCount = getSaveCount("writeCount")


                // readCount here is whatever the read or bus-card handler last loaded, so it can
                // lag behind the stored value.
                Log.d("Count", "保存的值${readCount}-${writeCount}-${formatCount}")

                // Same parity rule as reading. Here the counter is saved before the activity
                // starts, which does not change the branch because the key is only read again on
                // the next click.
                if (writeCount % 2 == 0) {


                    saveCount("writeCount", getSaveCount("writeCount") + 1)



                    val intent = Intent(context, NfcWrite::class.java)
                    startActivity(intent)
                } else {
                    //写卡前请求是否显示广告
                    RequestUtil.AdControlVisible("10738530-1628-4089-b97b-3bb286a42443") {


                        // On true the counter and navigation are left to the ad's onAdClose.
                        if (it) {
                            loadAd(writeCardAdCode, 1)
                        } else {

                            saveCount("writeCount", getSaveCount("writeCount") + 1)
                            val intent = Intent(context, NfcWrite::class.java)
                            startActivity(intent)
                        }


                    }


                }


            }


        //清除数据
        view!!.findViewById<LinearLayout>(R.id.imageView11)
            .setOnClickListener {
                // Read later by onAdClose to choose NfcClearActivity and the "formatCount" key.
                clickType = 3
                formatCount = getSaveCount("formatCount")

                Log.d("Count", "保存的值${readCount}-${writeCount}-${formatCount}")
                // The first tap (stored default 1) asks the server; the one after it (2) opens the
                // clear screen directly.
                if (formatCount % 2 == 0) {


                    saveCount("formatCount", getSaveCount("formatCount") + 1)


                    val intent = Intent(context, NfcClearActivity::class.java)
                    startActivity(intent)
                } else {

                    //清除数据前请求是否显示广告
                    RequestUtil.AdControlVisible("af752e6b-5cf0-4567-9482-895187a8e9ae") {

                        if (it) {
                            loadAd(formatCardAdCode, 1)
                        } else {
                            // Counting here makes the following tap even, so it opens the clear
                            // screen without asking the server.
                            saveCount("formatCount", getSaveCount("formatCount") + 1)
                            val intent = Intent(context, NfcClearActivity::class.java)
                            startActivity(intent)
                        }


                    }


                }

            }


        //公交卡读取
        view!!.findViewById<LinearLayout>(R.id.imageView10)
            .setOnClickListener {

                // Shares the "readCount" key with the plain reader. For example, a read tap at 2
                // goes direct and saves 3, so a bus-card tap right after gets the ad check.
                clickType = 4


                readCount = getSaveCount("readCount")
                if (readCount % 2 == 0) {

                    val intent = Intent(context, NfcReading::class.java)
                    // Only this entry sends a title extra; the plain read entry opens the same
                    // activity without one.
                    intent.putExtra("title", "公交卡扫描")
                    startActivity(intent)
                    saveCount("readCount", getSaveCount("readCount") + 1)
                } else {
                    //读卡前请求是否显示广告
                    RequestUtil.AdControlVisible("39e6b750-5e0c-43f5-9262-aa6e210c996f") {

                        if (it) {

                            // Uses the reading ad code; clickType 4 makes onAdClose reopen
                            // NfcReading with the bus-card title.
                            loadAd(readingCardAdCode, 1)
                        } else {
                            val intent = Intent(context, NfcReading::class.java)
                            intent.putExtra("title", "公交卡扫描")
                            startActivity(intent)

                            saveCount("readCount", getSaveCount("readCount") + 1)
                        }


                    }


                }


            }


    }

    // 跳转
    fun goNextActivity(clz: Class<*>) {
        // Builds the intent from the fragment's context and adds no extras, which is why the
        // bus-card case in onAdClose starts its own intent.
        val intent = Intent(context, clz)
        startActivity(intent)
    }

    /**
     * The default of 1 makes the first-ever tap of each entry odd, so a new install starts on the
     * ad-check branch.
     */
    fun getSaveCount(key: String): Int {
        val sp = MyApplication.getAppContext().getSharedPreferences("adcount", Context.MODE_PRIVATE)
        //读取存储的次数，没有时返回1
        return sp.getInt(key, 1)
    }


    /**
     * Callers pass getSaveCount(key) + 1, so stored counters only grow by one per completed use.
     */
    fun saveCount(key: String, value: Int) {
        val sp = MyApplication.getAppContext().getSharedPreferences("adcount", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt(key, value)

        // commit writes synchronously before returning; its boolean result is ignored.
        editor.commit()
    }


    /**
     * Builds an AdSlot for codeId as a real-time load and requests a rewarded video. The callbacks
     * below show it and, on close, finish the action that clickType recorded.
     */
    fun loadAd(codeId: String, orientation: Int) {
        //调用广告加载并且调用展示页面的方法
        //创建广告请求参数AdSlot
        val adSlot = AdSlot.Builder()
            .setAdLoadType(TTAdLoadType.LOAD) //用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载
            .setCodeId(codeId) //广告位id
            .build()

        //调用loadRewardVideoAd
        mTTAdNative!!.loadRewardVideoAd(
            adSlot,
            object : TTAdNative.RewardVideoAdListener {
                // Only logs; no screen opens and the stored counter is not changed.
                override fun onError(code: Int, message: String) {
                    Log.e("HomeFragmentAd", "Callback --> onError: " + code + ", " + message)

                }

                // This overload carries no ad object, so it only marks the material as loaded.
                override fun onRewardVideoCached() {
                    Log.e("HomeFragmentAd", "Callback --> onRewardVideoCached")
                    mIsLoaded = true
                }

                //加载完成后会在这里回调，直接显示广告调用showRewardVideoAd
                override fun onRewardVideoCached(ad: TTRewardVideoAd) {
                    // This overload receives the ad and shows it at once on the hosting activity
                    // under a custom scene.
                    Log.e("HomeFragmentAd", "Callback --> onRewardVideoCached")
                    mIsLoaded = true
                    ad.showRewardVideoAd(
                        activity,
                        TTAdConstant.RitScenes.CUSTOMIZE_SCENES,
                        "scenes_test"
                    )
                }

                // Clears the loaded flag until caching reports in, keeps the ad and attaches its
                // listeners. The close listener attached here is what moves the user on after
                // watching.
                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                    Log.e("HomeFragmentAd", "Callback --> onRewardVideoAdLoad")
                    mIsLoaded = false
                    mttRewardVideoAd = ad
                    //监听激励视频广告的各种状态
                    mttRewardVideoAd!!.setRewardAdInteractionListener(object :
                        TTRewardVideoAd.RewardAdInteractionListener {
                        override fun onAdShow() {
                            Log.d("HomeFragmentAd", "Callback --> rewardVideoAd show")
                        }

                        override fun onAdVideoBarClick() {
                            Log.d("HomeFragmentAd", "Callback --> rewardVideoAd bar click")
                        }

                        override fun onAdClose() {
                            // Dispatches on the clickType left by the last tapped entry. For
                            // example, a write tap at stored count 3 leads to an ad; closing it
                            // saves 4 and opens NfcWrite, so the next write tap goes direct. Any
                            // other value does nothing.
                            when (clickType) {
                                1 -> {
                                    saveCount("readCount",getSaveCount("readCount")+1)
                                    goNextActivity(NfcReading::class.java)
                                    //        读取卡数据
                                }
                                2 -> {
                                    // The field moves with the stored value, but the next click
                                    // overwrites it from preferences anyway.
                                    writeCount += 1
                                    saveCount("writeCount",getSaveCount("writeCount")+1)

                                    goNextActivity(NfcWrite::class.java)
                                    //        写入卡数据
                                }
                                // Clearing follows the same rule: save the count plus one, then
                                // open NfcClearActivity.
                                3 -> {
                                    formatCount += 1
                                    saveCount("formatCount",getSaveCount("formatCount")+1)
                                    goNextActivity(NfcClearActivity::class.java)
                                    //        格式化卡数据
                                }
                                4 -> {
                                    saveCount("readCount",getSaveCount("readCount")+1)
                                    // Starts the intent inline because goNextActivity cannot add
                                    // the bus-card title extra.
                                    startActivity(Intent(context, NfcReading::class.java).putExtra("title", "公交卡扫描"))
                                }
                                else -> {
                                }
                            }

                            Log.d("HomeFragmentAd", "Callback --> rewardVideoAd close")
                        }

                        override fun onVideoComplete() {
                            Log.d("HomeFragmentAd", "Callback --> rewardVideoAd complete")
                        }

                        override fun onVideoError() {
                            Log.e("HomeFragmentAd", "Callback --> rewardVideoAd error")
                        }

                        override fun onRewardVerify(
                            rewardVerify: Boolean,
                            rewardAmount: Int,
                            rewardName: String,
                            errorCode: Int,
                            errorMsg: String
                        ) {
                            Log.e(
                                "HomeFragmentAd", "Callback --> " + "verify:" + rewardVerify + " amount:" +
                                        rewardAmount + " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg
                            )
                        }

                        override fun onSkippedVideo() {
                            Log.e("HomeFragmentAd", "Callback --> rewardVideoAd has onSkippedVideo")
                        }
                    })
                    // The play-again listener only logs; its onAdClose does not navigate or count,
                    // and only the first listener's close does.
                    mttRewardVideoAd!!.setRewardPlayAgainInteractionListener(object :
                        TTRewardVideoAd.RewardAdInteractionListener {
                        override fun onAdShow() {
                            Log.d("HomeFragmentAd", "Callback --> rewardPlayAgain show")
                        }

                        override fun onAdVideoBarClick() {
                            Log.d("HomeFragmentAd", "Callback --> rewardPlayAgain bar click")
                        }

                        override fun onAdClose() {
                            Log.d("HomeFragmentAd", "Callback --> rewardPlayAgain close")
                        }

                        override fun onVideoComplete() {
                            Log.d("HomeFragmentAd", "Callback --> rewardPlayAgain complete")
                        }

                        override fun onVideoError() {
                            Log.e("HomeFragmentAd", "Callback --> rewardPlayAgain error")
                        }

                        override fun onRewardVerify(
                            rewardVerify: Boolean,
                            rewardAmount: Int,
                            rewardName: String,
                            errorCode: Int,
                            errorMsg: String
                        ) {
                            Log.e(
                                "HomeFragmentAd", "Callback --> rewardPlayAgain " + "verify:" + rewardVerify + " amount:" +
                                        rewardAmount + " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg
                            )
                        }

                        override fun onSkippedVideo() {
                            Log.e("HomeFragmentAd", "Callback --> rewardPlayAgain has onSkippedVideo")
                        }
                    })
                    //下载类广告的下载状态监听
                    mttRewardVideoAd!!.setDownloadListener(object : TTAppDownloadListener {
                        override fun onIdle() {
                            // Idle means no download is running, so the next active report can set
                            // the flag again.
                            mHasShowDownloadActive = false
                        }

                        override fun onDownloadActive(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            Log.d(
                                "HomeFragmentAd",
                                "onDownloadActive==totalBytes=$totalBytes,currBytes=$currBytes,fileName=$fileName,appName=$appName"
                            )
                            // Sets the flag only on the first active report, even though this
                            // callback can run many times with growing currBytes.
                            if (!mHasShowDownloadActive) {
                                mHasShowDownloadActive = true
                            }
                        }

                        override fun onDownloadPaused(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            Log.d(
                                "HomeFragmentAd",
                                "onDownloadPaused===totalBytes=$totalBytes,currBytes=$currBytes,fileName=$fileName,appName=$appName"
                            )
                        }

                        // A failed download only logs; the flag stays as it was until onIdle.
                        override fun onDownloadFailed(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            Log.d(
                                "HomeFragmentAd",
                                "onDownloadFailed==totalBytes=$totalBytes,currBytes=$currBytes,fileName=$fileName,appName=$appName"
                            )
                        }

                        override fun onDownloadFinished(
                            totalBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            Log.d(
                                "HomeFragmentAd",
                                "onDownloadFinished==totalBytes=$totalBytes,fileName=$fileName,appName=$appName"
                            )
                        }

                        override fun onInstalled(fileName: String, appName: String) {
                            Log.d("HomeFragmentAd", "onInstalled==,fileName=$fileName,appName=$appName")
                        }
                    })


                }


            })

    }


    /**
     * Turns a numeric ad type into a readable label for logging; types 0 to 3 have fixed labels
     * and any other value falls to the unknown text.
     */
    private fun getAdType(type: Int): String {
        when (type) {
            0 -> return "普通激励视频，type=$type"
            1 -> return "Playable激励视频，type=$type"
            2 -> return "纯Playable，type=$type"
            3 -> return "直播流，type=$type"
            else -> return "未知类型+type=$type"
        }
    }

    /**
     * newInstance is the factory for building this fragment with arguments.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment HomeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            HomeFragment().apply {
                // Only "param1" is set, matching the key onCreate reads; "param2" is never set
                // here.
                arguments = Bundle().apply {
                    putString("param1", param1)
                }
            }
    }
}
