// Replacement for RxPermissions (not served): asks through the app's own requestPermission, whose
// answer comes back through BaseActivity.onRequestPermissionsResult.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import com.evvivo.ds.utils.requestPermission
import io.reactivex.Observable

class RxPermissions(private val activity: Activity) {
    /** True when all are granted. */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        activity.requestPermission(arrayOf(*permissions)) {
            emitter.onNext(it)
            emitter.onComplete()
        }
    }
}
