package com.evvivo.ds.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import com.evvivo.ds.R
import com.evvivo.ds.biz.InfoBiz
import com.tencent.ticsdk.trtcdemo.activities.BaseActvity

class WelcomeActivity : BaseActvity() {
    private val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_welcome)

        // After 2000 ms the splash opens main or login by login state, then finishes so back
        // cannot return to it. Leaving the splash first cancels it in onDestroy.
        mHandler.postDelayed({
            if (InfoBiz.isLogin()) {
                startActivity(Intent(this, MainActivity::class.java))
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
            finish()
        }, 2000)
    }

    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
