/*
 * Shows the Glide image cache size with a row that clears it, and offers logout only when InfoBiz
 * reports a logged-in user, otherwise hiding the button.
 */
package com.evvivo.ds.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.evvivo.ds.R
import com.evvivo.ds.base.BaseActivity
import com.evvivo.ds.base.MyApp
import com.evvivo.ds.biz.InfoBiz
import com.evvivo.ds.utils.GlideCacheUtil
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        cache_total_txt.text = GlideCacheUtil.getInstance().getCacheSize(this)
        ll_setting_cache.setOnClickListener {
            GlideCacheUtil.getInstance().clearImageAllCache(this)
            showToast("缓存清理成功")
            // The label is set to a fixed 0KB instead of being measured again.
            cache_total_txt.text = "0KB"

        }

        // Login state is read once here, so the button does not change while the screen stays
        // open.
        if (InfoBiz.isLogin()) {
            logout_btn.setOnClickListener {
                InfoBiz.logout()
                MyApp.exitAllActivity()
                startActivity(Intent(this, LoginActivity::class.java))
            }
        } else {
            logout_btn.visibility = View.GONE
        }
    }
}
