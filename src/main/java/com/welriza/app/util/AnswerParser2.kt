/*
 * Converts a numeric string to an Int, falling back to 0 when parsing fails.
 */
package com.welriza.app.util

import com.welriza.app.activity.App

object AnswerParser2 {
    const val ANSWER_TYPE = "answer"

    fun parseAnswer(string: String, type: String = ""): Int {
        var parsedAnswer = 0
        try {
            parsedAnswer = string.toInt()
        } catch (e: Exception) {
            // Only callers that pass ANSWER_TYPE get the bad-answer-config toast; any other type
            // fails silently with 0.
            if (ANSWER_TYPE == type) {
                App.getInstance().showToast("题目答案配置错误")
            }
            parsedAnswer = 0
        }
        return parsedAnswer
    }

}
