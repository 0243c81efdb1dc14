/*
 * A popup for rating a live class: five stars for the overall score, three LevelViews for
 * difficulty, fluency and speed, and a free-text suggestion. The dialog makes no requests itself.
 * requestFeedback asks the OnLoadFeedbackListener for earlier feedback, which the caller shows
 * through bindFeedback, and the confirm button hands the collected values to the
 * OnPostFeedbackListener. Set the listeners before those calls, because a missing listener makes
 * them do nothing.
 */
package com.welriza.app.widget.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.welriza.app.R
import com.welriza.app.activity.App
import com.welriza.app.bean.live.Feedback
import com.welriza.app.util.LogUtil
import com.welriza.app.widget.LevelView

import razerdp.basepopup.BasePopupWindow

class LiveScoreDialog(context: Context?, subClassId: String, title: String) : BasePopupWindow(context), View.OnClickListener {

    /**
     * The content view must exist before the property initializers below call findViewById, so
     * this block has to stay above them.
     */
    init {
        setContentView(onCreateContentView())
    }

    private val ivClose: ImageView = findViewById(R.id.iv_close)
    private val edSuggestion: EditText = findViewById(R.id.ed_suggestion)
    private val tvTitle: TextView = findViewById(R.id.tv_title)
    private val tvStart: TextView = findViewById(R.id.tv_start)
    private val btnConfirm: Button = findViewById(R.id.btn_confirm)
    private val cbStar1: ImageView = findViewById(R.id.cb_star_1)
    private val cbStar2: ImageView = findViewById(R.id.cb_star_2)
    private val cbStar3: ImageView = findViewById(R.id.cb_star_3)
    private val cbStar4: ImageView = findViewById(R.id.cb_star_4)
    private val cbStar5: ImageView = findViewById(R.id.cb_star_5)
    private val lvDiff: LevelView = findViewById(R.id.lv_difficult)
    private val lvFlu: LevelView = findViewById(R.id.lv_fluency)
    private val lvSpd: LevelView = findViewById(R.id.lv_speed)

    private var anonymous = false
    /**
     * starViews holds the same five views as cbStar1 to cbStar5, in order, so index i is star i +
     * 1.
     */
    private val starViews = ArrayList<ImageView>()
    private var subClassId: String? = subClassId
    private var postListener: OnPostFeedbackListener? = null
    private var loadListener: OnLoadFeedbackListener? = null

    init {
        tvTitle.text = title
        starViews.run {
            add(findViewById(R.id.cb_star_1))
            add(findViewById(R.id.cb_star_2))
            add(findViewById(R.id.cb_star_3))
            add(findViewById(R.id.cb_star_4))
            add(findViewById(R.id.cb_star_5))
        }

        btnConfirm.setOnClickListener(this)
        cbStar1.setOnClickListener(this)
        cbStar2.setOnClickListener(this)
        cbStar3.setOnClickListener(this)
        cbStar4.setOnClickListener(this)
        cbStar5.setOnClickListener(this)
        ivClose.setOnClickListener(this)
    }

    /**
     * setScore keeps the selected stars a prefix, so this count equals the highest lit star.
     */
    private fun countSelectedStars(): Int {
        var count = 0
        for (i in starViews.indices) if (starViews[i].isSelected) count++
        return count
    }

    private fun submitFeedback() {
        val score = countSelectedStars()
        // LevelView levels are zero-based, so 1 is added to report values starting at 1;
        // bindFeedback subtracts it again.
        val difficult = lvDiff.selectedLevel + 1
        val fluency = lvFlu.selectedLevel + 1
        val speed = lvSpd.selectedLevel + 1
        // The trim predicate strips spaces and control characters from both ends.
        val content = edSuggestion.text.toString().trim { it <= ' ' }
        // Only the star score is required; an empty suggestion is sent as an empty string.
        if (score == 0) {
            App.getInstance().showToast("请选择课程评分")
            return
        }
        LogUtil.error("----->评分$anonymous")
        postListener?.postFeedback(subClassId, score, difficult, fluency, speed, content, anonymous)
    }

    private fun setScore(score: Int) {
        for (i in starViews.indices) {
            // Selects every star whose index is below score: score 3 lights stars 1 to 3 and
            // clears 4 and 5, and score 0 clears all of them.
            starViews[i].isSelected = i < score
        }
        tvStart.text = score.toString()
    }

    fun onCreateContentView(): View = createPopupById(R.layout.dialog_live_pad_score)

    fun isAnonymous(): Boolean = anonymous

    fun setAnonymous(anonymous: Boolean) {
        this.anonymous = anonymous
    }

    fun updateAnonymous(anonymous: Boolean) {
        this.anonymous = anonymous
    }

    fun setLoadListener(onLoadFeedback: OnLoadFeedbackListener) {
        loadListener = onLoadFeedback
    }

    fun setPostListener(onPostFeedback: OnPostFeedbackListener) {
        postListener = onPostFeedback
    }

    fun bindFeedback(feedback: Feedback) {
        setScore(feedback.score)
        // Stored values start at 1; subtracting 1 gives the LevelView index, clamped so that a
        // stored 0 or less shows level 0.
        lvDiff.setLevel(if (feedback.diffcult - 1 < 0) 0 else feedback.diffcult - 1, false)
        lvFlu.setLevel(if (feedback.smooth - 1 < 0) 0 else feedback.smooth - 1, false)
        lvSpd.setLevel(if (feedback.rhythm - 1 < 0) 0 else feedback.rhythm - 1, false)
        edSuggestion.setText(feedback.content)
    }

    fun requestFeedback() {
        // Nothing is requested when subClassId is null or no load listener has been set.
        subClassId?.let { loadListener?.loadFeedback(it) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Tapping the first star when it is the only one selected clears the rating
            R.id.cb_star_1 -> if (starViews[0].isSelected && countSelectedStars() == 1) setScore(0) else setScore(1)
            R.id.cb_star_2 -> setScore(2)
            R.id.cb_star_3 -> setScore(3)
            R.id.cb_star_4 -> setScore(4)
            R.id.cb_star_5 -> setScore(5)
            R.id.btn_confirm -> submitFeedback()
            R.id.iv_close -> dismiss()
        }
    }

    interface OnLoadFeedbackListener {
        fun loadFeedback(subClassId: String?)
    }

    /**
     * Receives the star count, the 1-based difficulty, fluency and speed values, the trimmed
     * suggestion and the anonymous flag.
     */
    interface OnPostFeedbackListener {
        fun postFeedback(subClassId: String?, score: Int, difficult: Int, fluency: Int, speed: Int, content: String, anonymous: Boolean)
    }
}
