/*
 * Subclasses the Tencent X5 WebView to apply one fixed settings profile at construction and
 * forward page events to optional callbacks that the host sets. Navigation requests go first to
 * urlOpenCall, which can claim a URL. Page start and loadUrl report progress 0, Chrome progress
 * updates pass through, and page finish reports 100. Both clients and loadUrl share isFinished, so
 * finishCall fires at most once per loadUrl call, on whichever arrives first: onPageFinished or
 * progress 100.
 */
package com.evvivo.ds.views

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import com.evvivo.ds.base.Log
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class WebGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : WebView(context, attrs, defStyleAttr) {
    /**
     * Cleared only by loadUrl, so a page reached by following a link inside the view does not fire
     * finishCall again.
     */
    var isFinished = false
    private var urlOpenCall: ((url: String)->Boolean)? = null
    private var finishCall: (()->Unit)? = null
    private var progressCall: ((p: Int)->Unit)? = null
    init {
        val settings = settings

        isSoundEffectsEnabled = false
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.setAppCacheEnabled(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.pluginState = WebSettings.PluginState.ON
        settings.loadWithOverviewMode = true

        settings.defaultTextEncodingName = "GBK"
        //use this ,but not use cache
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.useWideViewPort = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The value is the platform android.webkit constant, and the guard limits it to
            // Lollipop and later.
            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let {
                    // A true result means the host handled the URL and the view does not load it;
                    // a null callback or false falls through to the default handling.
                    if (urlOpenCall?.invoke(url) == true) {
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressCall?.invoke(0)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (!isFinished) {
                    isFinished = true
                    finishCall?.invoke()
                }
                // Progress 100 is reported on every finished page, even when finishCall has
                // already fired for it.
                progressCall?.invoke(100)
            }

        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressCall?.invoke(newProgress)
                // Covers pages whose progress reaches 100 before onPageFinished arrives; the
                // shared flag stops the second path from firing finishCall again.
                if (!isFinished && newProgress == 100) {
                    isFinished = true
                    finishCall?.invoke()
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // The titleRecv field is read only when a title arrives, after construction, not
                // during init.
                titleRecv?.invoke(title)
            }
        }
    }
    private var titleRecv: ((String?)->Unit)? = null
    fun setReceiveTitle(call: ((String?)->Unit)) {
        titleRecv = call
    }
    /**
     * Calling with no argument clears the callback, so every URL gets default handling.
     */
    fun setNewUrlOpenCall(call: ((url: String)->Boolean)? = null) {
        urlOpenCall = call
    }
    fun setFinishCall(call: (()->Unit)? = null) { finishCall = call }
    fun setProgressCall(call: ((Int)->Unit)? = null) { progressCall = call }

    override fun loadUrl(url: String) {
        // Reset before super.loadUrl so that the finish callbacks for the new page can fire.
        isFinished = false
        Log("url = " + url)
        super.loadUrl(url)
        progressCall?.invoke(0)
    }
}
