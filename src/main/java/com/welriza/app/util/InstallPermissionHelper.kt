/*
 * Checks that the app may install packages before an update goes ahead. On Android 8.0 (API 26)
 * and later, the per-app unknown-sources grant is checked; earlier versions need no such grant, so
 * the callback runs at once. One variant sends the user to the system settings page, the other
 * only shows a toast and reports failure.
 */
package com.welriza.app.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import com.welriza.app.activity.App

object InstallPermissionHelper {
    const val REQUEST_INSTALL_CODE: Int = 60

    /**
     * 确保安装权限
     */
    fun ensureInstallPermission(activity: Activity, callback: InstallCallback?) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val packageManager = activity.packageManager
            if (packageManager.canRequestPackageInstalls()) {
                // 已有权限
                callback?.onResult()
            } else {
                // 跳转到"安装未知应用"设置页面
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:com.welriza.app"));
                // The callback is not called on this path; the outcome comes back to the
                // activity's onActivityResult under REQUEST_INSTALL_CODE, where the grant has to
                // be checked again.
                activity.startActivityForResult(intent, REQUEST_INSTALL_CODE)
            }
        } else {
            // Android 8.0以下版本
            callback?.onResult()
        }
    }

    /**
     * 确保安装权限
     */
    fun ensureInstallPermissionWithToast(activity: Activity, callback: InstallCallback?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val packageManager = activity.packageManager
            if (packageManager.canRequestPackageInstalls()) {
                // 已有权限
                callback?.onResult()
            } else {
                // Unlike ensureInstallPermission, this variant never opens settings; it reports
                // the missing grant through onResult(false).
                App.getInstance().showToast("未允许安装应用，无法更新")
                callback?.onResult(false)
            }
        } else {
            // Android 8.0以下版本
            callback?.onResult()
        }
    }

}
