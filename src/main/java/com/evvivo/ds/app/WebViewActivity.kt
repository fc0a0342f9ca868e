/*
 * Hosts a web page in mWebView, loading the URL extra after replacing all cookies with the user's
 * code and token from InfoBiz for that URL. The page title is copied into titleTxv, and a script
 * object named android lets the page close the activity. Back walks the web history before
 * leaving, and the web view follows the activity's pause, resume and destroy.
 */
package com.evvivo.ds.app

import android.graphics.PixelFormat
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import com.evvivo.ds.R
import com.evvivo.ds.base.BaseActivity
import com.evvivo.ds.biz.InfoBiz
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import kotlinx.android.synthetic.main.web_view_activity.*

class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        window.setFormat(PixelFormat.TRANSLUCENT)
        super.onCreate(savedInstanceState)
        // The keyboard starts hidden and the layout resizes when it opens; set after the base
        // onCreate, which sets its own mode.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(R.layout.web_view_activity)
        cancelBtn.setOnClickListener { finish() }
        mWebView.setReceiveTitle {
            titleTxv.text = it
        }
        mWebView.addJavascriptInterface(object {
            @JavascriptInterface
            fun webEvokeLogin(string: String) {

            }
        }, "androidPhone")

        mWebView.addJavascriptInterface(object {
            @JavascriptInterface
            fun webGoBack() {
                // Pages call window.android.webGoBack() to close the whole activity, not to step
                // back in history.
                finish()
            }
        }, "android")

        // createInstance has to come before the CookieSyncManager.getInstance().sync() call below.
        CookieSyncManager.createInstance(this)
        intent.getStringExtra("URL")?.let { s ->
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // All stored cookies are removed first, so the page gets only the USER_CODE and
            // USER_TOKEN cookies set next.
            cookieManager.removeSessionCookie()
            cookieManager.removeAllCookie()
            cookieManager.setCookie(s, "USER_CODE=" + InfoBiz.getUserBizCode())
            cookieManager.setCookie(s, "USER_TOKEN=" + InfoBiz.getToken())
            CookieSyncManager.getInstance().sync()

            // History is cleared before the first load, so back cannot reach a page from before
            // this URL.
            mWebView.clearHistory()
            mWebView.loadUrl(s)
        } ?: run {
            showToast("地址为空！")
            finish()
        }

        // The title bar stays unless SHOW_TITLE is passed as false.
        if (!intent.getBooleanExtra("SHOW_TITLE", true)) {
            titleLay.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // Back pops one web page at a time and leaves the activity only from the first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        mWebView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mWebView.onResume()
    }

    override fun onDestroy() {
        mWebView?.destroy()
        super.onDestroy()
    }

}
