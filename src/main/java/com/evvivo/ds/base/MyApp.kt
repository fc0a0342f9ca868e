/*
 * Application class whose companion holds process-wide state. This state covers the app context, a
 * private preferences file of string values, the currently resumed activity and every created
 * activity still alive. onCreate sets the context, starts the TIC manager only in the main
 * process, and registers lifecycle callbacks that keep the activity tracking current. Companion
 * members that use appContext work only after onCreate has run. MultiDex is installed earlier, in
 * attachBaseContext.
 */
package com.evvivo.ds.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

import androidx.multidex.MultiDex

import com.tencent.ticsdk.core.TICManager
import com.tencent.ticsdk.core.impl.utils.SdkUtil
import com.tencent.ticsdk.trtcdemo.Constants

import java.lang.ref.SoftReference
import java.util.ArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MyApp : Application() {

    companion object {

        /**
         * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
            private set

        private val sp: SharedPreferences by lazy {
            appContext.applicationContext.getSharedPreferences(
                "com.androil_preferences", Context.MODE_PRIVATE
            )
        }

        /**
         * Held softly, so the garbage collector may clear it under memory pressure and
         * getShowingActivity can return null even while an activity is resumed.
         */
        private var showingActivity: SoftReference<Activity>? = null

        private val activityList = ArrayList<Activity>()

        val taskExecutor: Executor = Executors.newCachedThreadPool()

        val executorService: ExecutorService = Executors.newFixedThreadPool(6)

        /**
         * Takes the shorter display side for width and the longer for height, whatever the
         * orientation. For example, a 2340x1080 landscape reading gives a width of 1080 and a
         * height of 2340. Both values are computed once, on first access.
         */
        val screenWidth: Int by lazy {
            Math.min(
                appContext.getResources().getDisplayMetrics().widthPixels,
                appContext.getResources().getDisplayMetrics().heightPixels
            )
        }
        val screenHeight: Int by lazy {
            Math.max(
                appContext.getResources().getDisplayMetrics().widthPixels,
                appContext.getResources().getDisplayMetrics().heightPixels
            )
        }

        fun getShowingActivity(): Activity? {
            return showingActivity?.get()
        }

        /**
         * Finishes every tracked activity except the one passed in; the default null finishes them
         * all. It then drops them from the list right away instead of waiting for
         * onActivityDestroyed. Removing them after the loop keeps the forEach from changing the
         * list it iterates.
         */
        fun exitAllActivity(activity: Activity? = null) {
            activityList.forEach {
                if (it != activity) {
                    it.finish()
                }
            }
            activityList.removeAll {
                return@removeAll it != activity
            }
        }

        fun getProp(key: String, def: String? = null): String? {
            // A blank key returns the default. Any read failure also returns the default, such as
            // a non-String value stored under the key.
            if (key.isNullOrBlank()) return def
            try {
                return sp.getString(key, def)
            } catch (e: Exception) {
                e.printStackTrace()
                return def
            }
        }

        fun setProp(key: String, value: String?): Boolean {
            if (key.isNullOrEmpty()) return false
            try {
                sp.edit().apply {
                    // The key is trimmed before storing, while getProp looks the key up as given.
                    // A null value is stored as an empty string, so a later getProp returns ""
                    // rather than its default. commit writes synchronously.
                    putString(key.trim(), value ?: "")
                }.commit()
                return true
            } catch (e: Exception) {
                return false
            }
        }

        fun clearProp() {
            // Clearing also removes RUNTIME_UID, so the next getDeviceUID creates a new
            // identifier.
            sp.edit().clear().commit()
            setProp("RESOTRE_OLD_VERSION", "true")
        }

        /**
         * The identifier is the current time in milliseconds as text, saved on first call and
         * reused after that until the preferences are cleared.
         */
        fun getDeviceUID(): String? {
            var id = getProp("RUNTIME_UID", null)
            if (id == null) {
                id = System.currentTimeMillis().toString()
                setProp("RUNTIME_UID", id)
            }
            return id
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that companion helpers used later in startup can reach the context.
        appContext = this
        // In any other process mTIC stays null, so getTICManager returns null there.
        if (SdkUtil.isMainProcess(this)) {
            mTIC = TICManager.getInstance()
            mTIC?.init(this, Constants.APPID)
        }
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity?) {
                Log("onActivityPaused ${activity?.TAG}")
                if (activity != null) {
                    // Cleared only if the paused activity is the one stored. A pause arriving
                    // after a newer activity's resume then leaves the newer reference in place.
                    if (activity == showingActivity?.get()) {
                        showingActivity?.clear()
                        showingActivity = null
                    }
                }
            }

            override fun onActivityResumed(activity: Activity?) {
                Log("onActivityResumed ${activity?.TAG}")
                if (activity != null) {
                    showingActivity = SoftReference(activity)
                }
            }

            override fun onActivityStarted(activity: Activity?) {
                Log("onActivityStarted ${activity?.TAG}")

            }

            override fun onActivityDestroyed(activity: Activity?) {
                Log("onActivityDestroyed ${activity?.TAG}")
                activity?.let { activityList.remove(it) }
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
                Log("onActivitySaveInstanceState ${activity?.TAG}")
            }

            override fun onActivityStopped(activity: Activity?) {
                Log("onActivityStopped ${activity?.TAG}")
            }

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                Log("onActivityCreated ${activity?.TAG}")
                // Added on create and removed in onActivityDestroyed, so the list holds activities
                // that have been created but not yet destroyed.
                activity?.let { activityList.add(it) }
            }
        })
    }

    private var mTIC: TICManager? = null

    fun getTICManager(): TICManager? {
        return mTIC
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here, before onCreate, so classes from secondary dex files can be loaded from
        // startup on.
        MultiDex.install(this)
    }


}
