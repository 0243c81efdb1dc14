/*
 * Shows a permission rationale dialog from layout_permission_dialog, with the title and the
 * permissions to request fixed at construction. onCreate must run before any with* call, because
 * those setters write to views that only onCreate binds, and a lateinit view read earlier throws.
 * Each setter returns the dialog, so calls can be chained.
 */
package com.welriza.app.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.welriza.app.R
import com.permissionx.guolindev.dialog.RationaleDialog

class PermissionDialog(context: Context, val title: String, val permissions: List<String>) :
    RationaleDialog(context, R.style.PermissionXDefaultDialog) {

    lateinit var tvTitle: TextView
    lateinit var tvContent: TextView
    lateinit var tvNegative: TextView
    lateinit var tvPositive: TextView

    /**
     * Binds the four text views and shows the title; setCancelable(false) stops the back key from
     * cancelling the dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_permission_dialog)
        tvTitle = findViewById<TextView>(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvNegative = findViewById(R.id.tv_negative);
        tvPositive = findViewById(R.id.tv_positive);
        tvTitle.text = title
        setCancelable(false);
    }

    fun withContent(content: String): PermissionDialog {
        tvContent.text = content
        return this
    }

    fun withNegativeText(negativeText: String): PermissionDialog {
        tvNegative.text = negativeText
        return this
    }

    fun withNegativeClickListener(onClickListener: View.OnClickListener): PermissionDialog {
        tvNegative.setOnClickListener(onClickListener)
        return this
    }

    fun withPositiveText(positiveText: String): PermissionDialog {
        tvPositive.text = positiveText
        return this
    }

    fun withPositiveClickListener(onClickListener: View.OnClickListener): PermissionDialog {
        tvPositive.setOnClickListener(onClickListener)
        return this
    }


    /**
     * Returns the constructor's permission list unchanged.
     */
    override fun getPermissionsToRequest(): List<String> {
        return permissions
    }

    public override fun getNegativeButton(): View? {
        return null
    }

    /**
     * tvPositive is the same view that withPositiveText and withPositiveClickListener change.
     */
    override fun getPositiveButton(): View {
        return tvPositive;
    }


}
