/*
 * Pairs a result callback with the permissions it was asked for.
 */
package com.evvivo.ds.utils

data class PermissionRequest(val call: (Boolean) -> Unit, val permissions: Array<String>)
