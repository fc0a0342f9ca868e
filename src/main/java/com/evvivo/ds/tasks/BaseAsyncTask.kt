/*
 * Wraps Android's AsyncTask so that subclasses only implement getResult, which runs on the
 * background thread. Lifecycle events are passed on to an optional AsyncPostExecute callback. If
 * getResult throws, the exception is printed and the result becomes null. The elapsed time of each
 * run is logged.
 */
package com.evvivo.ds.tasks

import android.os.AsyncTask
import com.evvivo.ds.base.Log
import kotlin.math.abs

abstract class BaseAsyncTask<Params, Progress, Result>(postExecute: AsyncPostExecute<Result>?)
    : AsyncTask<Params, Progress, Result?>() {
    protected val postExecute: AsyncPostExecute<Result>?
    val TAG: String = javaClass.getSimpleName()

    init {
        this.postExecute = postExecute
    }

    override fun onPreExecute(){
        postExecute?.onPreExecute()
    }

    override fun onProgressUpdate(vararg values: Progress) {
        // Only the first progress value is forwarded, and a null first value is dropped.
        val progressInfo = values.firstOrNull()
        if (progressInfo != null) {
            postExecute?.onProgressUpdate(progressInfo)
        }
    }

    final override fun doInBackground(vararg params: Params): Result? {
        val startTime = System.nanoTime().toFloat()
        var result: Result? = null
        try {
            result = getResult(params)
        }catch (e:Exception){
            e.printStackTrace();
        }
        val costTime = abs(System.nanoTime() - startTime) / 1000000
        Log(this, TAG, TAG + " 耗费时间："+costTime+" ms")
        return result
    }

    override fun onPostExecute(result: Result?) {
      // For a null or Boolean result, isOk is its truth value, so null and false both give false.
      // Any other non-null result counts as success.
      if (result == null || result is Boolean){
          postExecute?.onPostExecute(result == true, result)
      }else{
          postExecute?.onPostExecute(true, result)
      }
    }

    override fun onCancelled() {
        postExecute?.onCancelled()
    }

    abstract fun getResult(params: Array<out Params>): Result?

    fun isRunning(): Boolean {
        return status == Status.RUNNING
    }



}
