/*
 * Lets implementers keep RxJava disposables in one list and dispose them all together.
 */
package com.evvivo.ds.base

import io.reactivex.disposables.Disposable

import java.util.ArrayList

interface ICancel {

    val taskList: ArrayList<Disposable>

    fun cancelAllTask() {
        for (t in taskList) {
            // Disposed entries are never removed from the list.
            if (!t.isDisposed) t.dispose()
        }
    }

    fun joinDisposable(disposable: Disposable) {
        taskList.add(disposable)
    }
}
