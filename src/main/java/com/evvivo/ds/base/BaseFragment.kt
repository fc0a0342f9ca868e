/*
 * Base fragment whose progress dialog and toast helpers work only while its view exists. They are
 * enabled in onViewCreated and disabled in onDestroy. RxJava disposables registered through
 * ICancel.joinDisposable are disposed in onDestroy, after the progress dialog is dismissed. The
 * progress dialog is built lazily from the host activity and reused. Showing and dismissing it
 * take a lock that all instances share. Subclasses can override clickPage and onBackPressed, which
 * do nothing and return false by default.
 */
package com.evvivo.ds.base

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.evvivo.ds.R

import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

open class BaseFragment : Fragment(), ICancel {

    companion object {
        /**
         * This lock lives in the companion, so progress calls from every BaseFragment instance run
         * one at a time.
         */
        private val SYNC_OBJ = Any()
    }

    private var progressDialog: ProgressDialog? = null
    /**
     * The previous toast is kept so the next showToast can cancel it, and only the newest message
     * stays on screen.
     */
    private var toast: Toast? = null

    override val taskList = ArrayList<Disposable>()
    private val isRunning = AtomicBoolean(false)
    /**
     * Set true in onStart and false in onStop, so it follows the started state rather than the
     * view's lifetime.
     */
    private val isShowing = AtomicBoolean(false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set only after the view exists, so helper calls made earlier, for example in onCreate,
        // do nothing.
        isRunning.set(true)
    }

    override fun onStart() {
        super.onStart()
        Log(this, "onStart()")
        isShowing.set(true)
    }

    override fun onStop() {
        isShowing.set(false)
        Log(this, "onStop()")
        super.onStop()
    }

    protected fun setWindowStatusBarColor(color: Int) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window: Window? = activity?.window
                window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The argument is a color resource id, not an ARGB value. An unknown id, or
                // calling this while detached, throws, and the exception is only printed.
                window?.statusBarColor = resources.getColor(color)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun clickPage() {

    }

    open fun onBackPressed(): Boolean {
        return false
    }

    protected fun isRunning(): Boolean {
        return isRunning.get();
    }

    fun showProgress() {
        showProgress(null)
    }

    protected fun showProgress(msg: String?) {
        showProgress(msg, true)
    }

    /**
     * If there is no host activity, no dialog is created and the call does nothing. Otherwise one
     * instance is reused, with its cancelable flag and message updated on every call. A null or
     * empty message falls back to loading_str.
     */
    protected fun showProgress(msg: String?, cancel: Boolean) {
        if (!isRunning()) return
        synchronized(SYNC_OBJ) {
            if (progressDialog == null) {
                progressDialog =
                    activity?.let { ProgressDialog(it) }
                if (progressDialog == null) {
                    return
                }
            }
            try {
                progressDialog?.setCancelable(cancel)
                if (!TextUtils.isEmpty(msg)) {
                    progressDialog?.setMessage(msg)
                } else {
                    progressDialog?.setMessage(getString(R.string.loading_str))
                }
                progressDialog?.show()
            } catch (e: Exception) {
            }
        }
    }

    fun dismissProgress() {
        if (!isRunning()) return
        synchronized(SYNC_OBJ) {
            try {
                // Dismissing keeps the instance, so the next showProgress shows the same dialog
                // again.
                progressDialog?.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    fun showToast(msg: String) {
        if (!isRunning()) return
        try {
            toast?.cancel()
            // The Activity may be null if the fragment is detached; any failure from makeText or
            // show is printed, not rethrown.
            toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
            toast?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showToast(msgRes: Int) {
        if (!isRunning()) return
        try {
            toast?.cancel()
            // Same as the String overload, but the text is looked up from a string resource id.
            toast = Toast.makeText(activity, msgRes, Toast.LENGTH_SHORT)
            toast?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        Log(this, "onDestroy()")
        // Cleared before cancelling tasks so dialog and toast calls made during disposal are
        // ignored; a dialog still showing is dismissed first.
        dismissProgress()
        isRunning.set(false)
        cancelAllTask()
        super.onDestroy()
    }
}
