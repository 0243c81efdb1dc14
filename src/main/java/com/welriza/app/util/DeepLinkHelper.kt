/*
 * Reads the openType query parameter from an incoming Intent's data URI. For the two supported
 * values it opens either the live-play screen or the contest info screen, stacked above
 * MainActivity. isDeepLink tells whether openDeepLink will act on the intent. Any other openType,
 * or an intent with no data, is ignored by both methods.
 */
package com.welriza.app.util

import android.content.Context
import android.content.Intent
import com.welriza.app.activity.MainActivity
import com.welriza.app.activity.contest.ContestInfoActivity
import com.welriza.app.activity.live.live_play.LivePlayActivity
import com.welriza.app.activity.live.live_play.pad.LivePlayPadActivity

object DeepLinkHelper {
    /*
    跳转类型
     */
    private const val LIVE_TYPE = "live"
    private const val EXAM_TYPE = "exam"

    fun isDeepLink(intent: Intent): Boolean {
        val openType = intent.data?.getQueryParameter("openType")
        LogUtil.error("uri----->openType:$openType")
        // If the data URI is null, openType is null and the method returns false.
        return LIVE_TYPE == openType || EXAM_TYPE == openType
    }

    /**
     * 通过深度链接跳转
     */
    fun openDeepLink(context: Context, intent: Intent) {
        val openType = intent.data?.getQueryParameter("openType")
        if (LIVE_TYPE == openType) {
            // 直播
            val classId = intent.data?.getQueryParameter("classId")
            val subclassId = intent.data?.getQueryParameter("subclassId")
            val deadlineAt = intent.data?.getQueryParameter("deadline_at")
            // This !! cannot throw, because openType matched LIVE_TYPE, and that requires a
            // non-null data URI.
            val isLive = intent.data!!.getBooleanQueryParameter("isLive", false)
            val priceString = intent.data?.getQueryParameter("price") // 价格
            LogUtil.error("uri------>classId：$classId+subclassId:$subclassId+deadlineAt:$deadlineAt+isLive:$isLive+price:$priceString")
            // price is true when the parameter is missing or is exactly "0". A value such as
            // "0.00" gives false.
            val price = priceString == null || "0" == priceString
            if (classId != null) {
                val homeIntent = Intent(context, MainActivity::class.java).apply {
                    action = "orderlist"
                }
                // Large layouts get the pad activity and other layouts get the phone activity. A
                // missing or non-numeric deadline_at is passed to either builder as -1.
                val liveIntent =
                    if (DeviceUtils.isLargeLayout(context)) LivePlayPadActivity.buildIntent(
                        context,
                        classId,
                        subclassId,
                        deadlineAt?.toLongOrNull() ?: -1,
                        isLive,
                        price,
                        true
                    )
                    else  LivePlayActivity.createIntent(
                        context,
                        classId,
                        subclassId,
                        deadlineAt?.toLongOrNull() ?: -1,
                        isLive,
                        price,
                        true
                    )
                // MainActivity comes first in the array, so it sits beneath the live screen in the
                // back stack. If classId is missing, nothing is started.
                context.startActivities(arrayOf(homeIntent, liveIntent))
            }
        } else if (EXAM_TYPE == openType) {
            // 竞赛
            intent.data?.getQueryParameter("examId")?.let { examId ->
                val homeIntent = Intent(context, MainActivity::class.java).apply {
                    action = "orderlist"
                }
                // If examId is not an integer, the method returns from openDeepLink without
                // starting any activity.
                val examIntent = ContestInfoActivity.createIntent(context, examId.toIntOrNull() ?: return)
                context.startActivities(arrayOf(homeIntent, examIntent))
            }
        }
    }
}
