/*
 * Empty default callbacks that BaseAsyncTask calls at each task lifecycle stage; override only the
 * ones needed.
 */
package com.evvivo.ds.tasks

abstract class AsyncPostExecute<in T> {
    open fun onPreExecute() {

    }

    open fun onPostExecute(isOk: Boolean, result: T?) {

    }

    open fun onProgressUpdate(progressInfo: Any?) {

    }

    open fun onCancelled() {

    }
}
