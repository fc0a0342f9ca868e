/*
 * Hosts the bottom tab bar: three tabs swap fragments in R.id.container by hiding the current one
 * and showing or adding the next, while the live tab asks for confirmation and starts
 * LiveActivity. Runtime permissions are requested once at creation, and the first tab is clicked
 * programmatically so a fragment is visible from the start. Fragments are created once with the
 * activity and reused, so their state survives tab switches.
 */
package com.evvivo.ds.app

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.evvivo.ds.R
import com.evvivo.ds.base.BaseActivity
import com.evvivo.ds.base.BaseFragment
import com.evvivo.ds.base.TAG
import com.evvivo.ds.fragment.Home_TWFragment
import com.evvivo.ds.fragment.Home_WDFragment
import com.evvivo.ds.fragment.Home_ZLFragment
import com.evvivo.ds.views.TabView
import com.tbruyelle.rxpermissions2.RxPermissions

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Tracks the fragment now shown so it can be hidden on the next switch or notified on a
     * repeated click.
     */
    private var mCurrentFragment: Fragment? = null
    private val twFragment = Home_TWFragment()
    private val zlFragment = Home_ZLFragment()
    private val wdFragment = Home_WDFragment()

    /**
     * Lazy because the views exist only after setContentView; array order must match tabText and
     * tabImg, which are read by the same index.
     */
    private val tabs: Array<TabView> by lazy {
        arrayOf(
            findViewById<TabView>(R.id.tw),
            findViewById<TabView>(R.id.xx),
            findViewById<TabView>(R.id.zb),
            findViewById<TabView>(R.id.wd)
        )
    }

    private val tabText = arrayOf("提问", "专栏", "直播", "我的")
    private val tabImg = arrayOf(
        R.drawable.selector_tab_tw,
        R.drawable.selector_tab_xx,
        R.drawable.selector_tab_zb,
        R.drawable.selector_tab_wd
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must run after setContentView so the lazy tabs lookup finds its views.
        initView()
        RxPermissions(this)
            .request(
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            )
            .subscribe { if (it != true) showToast("权限已拒绝，请在设置中打开") }
    }

    private fun initView() {
        tabs.forEachIndexed { idx, v ->
            v.setText(tabText[idx])
            v.setImage(tabImg[idx])
            v.setOnClickListener(this)
        }
        // Clicking the first tab selects it and shows twFragment through onClick.
        tabs.firstOrNull()?.performClick()
    }

    /**
     * Only one tab stays selected. The live tab opens a confirmation dialog instead of switching
     * fragments, so it leaves the selection as it is.
     */
    override fun onClick(v: View?) {
        if (v?.id != R.id.zb) {
            tabs.forEach { it.isSelected = false }
            v?.isSelected = true
        }
        // Views are matched by identity against fresh findViewById lookups, which return the same
        // instances as in tabs.
        when (v) {
            findViewById<TabView>(R.id.tw) -> gotoFragment(twFragment)
            findViewById<TabView>(R.id.xx) -> gotoFragment(zlFragment)
            findViewById<TabView>(R.id.zb) -> {
                AlertDialog.Builder(this).apply {
                    setTitle("直播")
                    setMessage("是否立即开始直播？")
                    setPositiveButton("开始") { _, _ ->
                        startActivity(Intent(this@MainActivity, LiveActivity::class.java))
                    }
                    setNegativeButton("取消", null)
                    create().show()
                }
            }
            findViewById<TabView>(R.id.wd) -> gotoFragment(wdFragment)
        }
    }

    /**
     * Clicking the tab already shown calls clickPage on its fragment and returns without
     * committing the begun transaction. Otherwise the current fragment is hidden, the target is
     * added under its TAG the first time and only shown afterwards, so each fragment is added at
     * most once.
     */
    private fun gotoFragment(cFragment: BaseFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        if (mCurrentFragment === cFragment) {
            cFragment.clickPage()
            return
        } else {
            mCurrentFragment?.let {
                transaction.hide(it)
            }
        }
        if (!cFragment.isAdded) {
            transaction.add(R.id.container, cFragment, cFragment.TAG)
        } else {
            transaction.show(cFragment)
        }
        // Allowing state loss avoids the exception a plain commit throws when a tab is clicked
        // after the activity's state has been saved.
        transaction.commitAllowingStateLoss()
        mCurrentFragment = cFragment
    }


}
