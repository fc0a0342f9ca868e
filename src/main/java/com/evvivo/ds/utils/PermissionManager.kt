package com.evvivo.ds.utils

import android.app.Activity
import android.content.pm.PackageManager

object PermissionManager {

    val permissionList: HashMap<Int, PermissionRequest> = HashMap()

    /**
     * Each entry is removed when handled, so its callback fires at most once; unknown request
     * codes are ignored. Granted only when every result is granted; an empty result counts as
     * granted.
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        try {
            if (permissionList.containsKey(requestCode)) {
                val permission = permissionList.remove(requestCode)
                if (permission == null) {
                    return
                }
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    permission.call.invoke(true)
                } else {
                    permission.call.invoke(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
