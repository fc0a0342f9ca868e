/*
 * Signs the user in by sending the trimmed username and password to LoginBiz on a background
 * observable tied to this activity. On success the user and token are stored through InfoBiz,
 * MainActivity is opened and this screen closes; on failure a toast is shown and the user can
 * retry. A notice link opens a bundled HTML page in WebViewActivity.
 */
package com.evvivo.ds.app

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.evvivo.ds.R
import com.evvivo.ds.base.BaseActivity
import com.evvivo.ds.base.bind
import com.evvivo.ds.base.createObservable
import com.evvivo.ds.biz.InfoBiz
import com.evvivo.ds.biz.LoginBiz
import com.evvivo.ds.utils.BitmapHelp
import com.evvivo.ds.views.DelEditText

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.button_login).setOnClickListener {
            // Only surrounding whitespace is removed; empty fields are sent as they are.
            val userName = findViewById<DelEditText>(R.id.et_username).text.trim().toString()
            val password = findViewById<DelEditText>(R.id.et_password).text.trim().toString()
            // The progress indicator is dismissed in both callbacks, so each attempt ends with it
            // hidden.
            showProgress()
            createObservable { LoginBiz.login(userName, password) }.bind(this, {
                // User and token are saved before MainActivity is started.
                InfoBiz.saveUser(it.user)
                InfoBiz.setToken(it.userToken)
                showToast("登录成功！")
                startActivity(Intent(this, MainActivity::class.java))
                dismissProgress()
                finish()
            }, {
                showToast("请求失败！")
                dismissProgress()
            })
        }
        findViewById<TextView>(R.id.user_notice).setOnClickListener {
            // The page is loaded from the app's assets folder rather than the network.
            startActivity(Intent(this, WebViewActivity::class.java).putExtra("URL","file:///android_asset/usernotice.html"))
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The launcher icon is drawn with rounded cropping as the logo.
        BitmapHelp.displayImage(R.drawable.ic_launcher, findViewById(R.id.icon_logo), round = true)
    }
}
