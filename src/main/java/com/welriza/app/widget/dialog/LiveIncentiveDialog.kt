package com.welriza.app.widget.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.welriza.app.R
import com.welriza.app.widget.button.StateButton

import razerdp.basepopup.BasePopupWindow

class LiveIncentiveDialog(context: Context?) : BasePopupWindow(context) {

    init {
        setContentView(onCreateContentView())
    }

    /**
     * Views are looked up during construction, which relies on the init block above having set
     * the content view from onCreateContentView already.
     */
    private val btnConfirm: StateButton = findViewById(R.id.btn_confirm)
    private val tvTitle: TextView = findViewById(R.id.tv_title)
    private val tvNum: TextView = findViewById(R.id.tv_num)

    init {
        btnConfirm.setOnClickListener { dismiss() }
    }

    fun setIncentive(title: String, num: Int) {
        tvTitle.text = title
        // Always shows an explicit plus sign, e.g. 5 becomes "+5" and -3 becomes "+-3".
        tvNum.text = "+$num"
    }

    fun onCreateContentView(): View = createPopupById(R.layout.dialog_zhizi_incentive)

}
