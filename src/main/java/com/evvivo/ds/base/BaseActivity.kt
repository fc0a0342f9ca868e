/*
 * Base activity that keeps two lifecycle flags and builds progress dialog, toast and back handling
 * on top of them. isRunning is true from onCreate until onDestroy and gates every progress and
 * toast call, so those calls do nothing before creation or after teardown; isShowing is true from
 * onStart to onStop. The progress dialog is created once per activity and reused. Showing and
 * dismissing it are serialized on a lock shared by all instances. Teardown dismisses the dialog,
 * pops fragments and cancels tasks before the platform's own onDestroy runs.
 */
package com.evvivo.ds.base

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity

import com.evvivo.ds.R
import com.evvivo.ds.utils.PermissionManager

import io.reactivex.disposables.Disposable

import java.util.concurrent.atomic.AtomicBoolean

open class BaseActivity : FragmentActivity(), ICancel {
    private var progressDialog: ProgressDialog? = null
    /**
     * Disposable list required by ICancel; cancelAllTask is called from onDestroy.
     */
    override val taskList = arrayListOf<Disposable>()
    private val isRunning = AtomicBoolean(false)
    private val isShowing = AtomicBoolean(false)

    companion object {
        // Declared in the companion object, so a single lock guards dialog access across every
        // BaseActivity instance.
        private val SYNC_OBJ = Any()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        super.onCreate(savedInstanceState)
        isRunning.set(true)
    }


    protected override fun onStart() {
        super.onStart()
        // Looked up in onStart, after subclasses have set their layout in onCreate; a layout
        // without a backBtn view is simply skipped.
        findViewById<View>(R.id.backBtn)?.setOnClickListener {
            finish()
        }
        isShowing.set(true)
    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onPause() {
        super.onPause()
    }

    protected override fun onStop() {
        isShowing.set(false)
        super.onStop()
    }


    fun isRunning() = isRunning.get()

    fun isShowing() = isShowing.get()

    /**
     * Passes null, which picks the String overload, so the dialog stays cancelable and shows the
     * default loading text.
     */
    fun showProgress() = showProgress(null)

    fun showProgress(msg: Int) = showProgress(getString(msg), true)

    fun showProgress(msg: String?) = showProgress(msg, true)


    protected fun showProgress(msg: String?, cancel: Boolean) {
        if (!isRunning()) return

        val runOnUiRunnable = Runnable {
            run {
                synchronized(SYNC_OBJ) {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog(this@BaseActivity)
                    }
                    try {
                        progressDialog?.setCancelable(cancel)
                        // A null or empty message falls back to R.string.loading_str.
                        if (!TextUtils.isEmpty(msg)) {
                            progressDialog?.setMessage(msg)
                        } else {
                            progressDialog?.setMessage(getString(R.string.loading_str))
                        }
                        progressDialog?.show()
                    } catch (th: Exception) {
                    }
                }
            }
        }

        //UI主线程运行
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runOnUiRunnable.run()
        } else {
            runOnUiThread(runOnUiRunnable)
        }
    }


    fun dismissProgress() {
        if (!isRunning()) return
        // Unlike showProgress, this is not posted to the main thread; it runs on the caller's
        // thread under the same lock, and the dialog is kept for reuse.
        synchronized(SYNC_OBJ) {
            progressDialog?.run { dismiss() }
        }
    }

    override fun onBackPressed() {

        try//回退时先隐藏软键盘
        {
            // The keyboard is hidden only when an EditText has focus; any failure is ignored so
            // back navigation still proceeds.
            if (currentFocus != null && currentFocus is EditText) {
                val manager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        } catch (th: Exception) {
        }
        super.onBackPressed()
    }

    fun showToast(msg: String) {
        if (!isRunning()) return
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToast(@StringRes res: Int) {
        if (!isRunning()) return
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show()
    }

    protected override fun onDestroy() {
        // A dialog still showing is dismissed; then this is cleared so toast and progress calls
        // made during teardown do nothing.
        dismissProgress()
        isRunning.set(false)
        cleanFragment()
        cancelAllTask()
        super.onDestroy()
    }

    private fun cleanFragment() {
        try {
            // The count is read once and one entry is popped per iteration; exceptions are printed
            // rather than rethrown.
            val size = fragmentManager.backStackEntryCount;
            for (i in 0 until size) {
                fragmentManager.popBackStackImmediate();
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results are forwarded to PermissionManager together with this activity.
        PermissionManager.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }
}
