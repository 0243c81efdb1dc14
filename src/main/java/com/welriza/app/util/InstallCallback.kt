package com.welriza.app.util

/**
 * Answer of InstallPermissionHelper: allowed is false when installing apps is not permitted.
 */
interface InstallCallback {
    fun onResult(allowed: Boolean = true)
}
