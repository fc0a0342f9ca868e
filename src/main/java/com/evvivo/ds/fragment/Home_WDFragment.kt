/*
 * Shows the logged-in user's avatar and name and opens messages, a review list and settings. The
 * profile fields are filled only when InfoBiz.getUser() returns a user; otherwise the layout's own
 * contents stay.
 */
package com.evvivo.ds.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evvivo.ds.R
import com.evvivo.ds.app.LoginActivity
import com.evvivo.ds.app.ReviewListActivity
import com.evvivo.ds.app.SettingActivity
import com.evvivo.ds.app.WebViewActivity
import com.evvivo.ds.base.BaseFragment
import com.evvivo.ds.biz.InfoBiz
import com.evvivo.ds.utils.BitmapHelp
import com.evvivo.ds.utils.Global

import kotlinx.android.synthetic.main.fragment_wd.*

class Home_WDFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_wd, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        InfoBiz.getUser()?.let { user ->
            BitmapHelp.displayImage(user.userPicUrl, iv_photo, R.drawable.default_head_img, true)
            // Falls back from nickName to userName to realName; if all three are null the text is
            // set to null.
            tv_nickName.text = user.nickName ?: user.userName ?: user.realName
        }
        ll_my_xiaoxi.setOnClickListener {
            // Only messages check login; without it the user is sent to LoginActivity instead.
            if(InfoBiz.isLogin())
                // The page URL is Global.h5Host with "user-my-mews.html" appended, and SHOW_TITLE
                // false asks the web screen to hide its title.
                startActivity(Intent(activity, WebViewActivity::class.java).putExtra("URL", Global.h5Host+"user-my-mews.html").putExtra("SHOW_TITLE", false))
            else
                startActivity(Intent(activity, LoginActivity::class.java))
        }
        ll_my_zhibo.setOnClickListener {
            startActivity(Intent(activity, ReviewListActivity::class.java))
        }
        ll_my_shezhi.setOnClickListener{
            startActivity(Intent(activity, SettingActivity::class.java))
        }
    }
}
