/*
 * Asks for Android runtime permissions and calls back true at once below API 23 or when every
 * permission is already held. Otherwise it stores the callback under a fresh request code, and
 * PermissionManager.onRequestPermissionsResult answers it later.
 */
package com.evvivo.ds.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

private var permissionCode = 0

fun Activity.requestPermission(array: Array<String>, call: (Boolean) -> Unit) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        call.invoke(true)
        return
    }
    val list = ArrayList<String>()
    for (item in array) {
        if (ContextCompat.checkSelfPermission(this, item) != PackageManager.PERMISSION_GRANTED) {
            list.add(item)
        }
    }
    if (list.isEmpty()) {
        call.invoke(true)
        return
    }
    // Codes start at 1 and rise once for each stored request.
    permissionCode++
    PermissionManager.permissionList[permissionCode] = PermissionRequest(call, array)
    ActivityCompat.requestPermissions(this, list.toTypedArray(), permissionCode)
}
