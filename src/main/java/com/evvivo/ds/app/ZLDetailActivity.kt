/*
 * Loads the detail catalogue for the ID passed in the launching intent and shows it as one flat
 * list in a RecyclerView. A background task shows the shared progress dialog before it starts.
 * When it finishes, it flattens the returned sections and their children into the list, toggles
 * the empty view and dismisses the dialog. Tapping a video entry opens the video player with that
 * entry's title and URL.
 */
package com.evvivo.ds.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvivo.ds.R
import com.evvivo.ds.adapts.KC_MLListAdapt
import com.evvivo.ds.base.BaseActivity
import com.evvivo.ds.base.MyApp
import com.evvivo.ds.beans.Details
import com.evvivo.ds.beans.KC_DetailBean
import com.evvivo.ds.tasks.AsyncPostExecute
import com.evvivo.ds.tasks.ZL_DetailTask

/**
 * 资料目录
 */
class ZLDetailActivity : BaseActivity() {
    /**
     * Read once on first use; it is null when the intent has no ID extra and is passed to the task
     * unchanged.
     */
    private val zlID by lazy { intent?.getStringExtra("ID") }
    /**
     * Section objects and their child entries sit side by side in this list, which is why it is
     * typed Any.
     */
    private val dataList = arrayListOf<Any>()
    private val listAdapt by lazy { KC_MLListAdapt(dataList) }
    private var detailTask: ZL_DetailTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zl_detail)

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ZLDetailActivity, RecyclerView.VERTICAL, false)
            adapter = listAdapt
        }.let {
            // Only Details entries whose type is TYPE_VIDEO respond to a tap; section rows and
            // other types are ignored.
            listAdapt.setItemClick { _, itemData ->
                when (itemData) {
                    is Details -> {
                        when (itemData.type) {
                            "TYPE_VIDEO" -> {
                                //播放视频
                                startActivity(
                                    Intent(this@ZLDetailActivity, VideoPlayerActivity::class.java)
                                        .putExtra("TITLE", itemData.name)
                                        .putExtra("URL", itemData.videoUrl)
                                )
                            }
                        }
                    }
                }
            }
        }

        detailTask = ZL_DetailTask(object : AsyncPostExecute<KC_DetailBean>() {
            override fun onPreExecute() {
                showProgress()
            }

            override fun onPostExecute(isOk: Boolean, result: KC_DetailBean?) {
                // Cleared first so a new result replaces the earlier rows instead of appending to
                // them.
                dataList.clear()
                if (result != null) {
                    result.courseSections?.forEach { sect ->
                        dataList.add(sect)
                        // Children are numbered from 1 within each section, so sections with 3 and
                        // 2 children give section A, 1, 2, 3, section B, 1, 2.
                        sect.allChildren.apply { forEachIndexed { index, child -> child.index = index + 1 } }
                            .let { dataList.addAll(it) }
                    }
                } else {
                    // On a null result the activity finishes, but the code below still runs, so
                    // the list refreshes as empty and the dialog is dismissed.
                    showToast("\u8bf7\u6c42\u8be6\u60c5\u6570\u636e\u5931\u8d25\uff01")
                    finish()
                }
                listAdapt.notifyDataSetChanged()
                findViewById<TextView>(R.id.emptyView).visibility = if (dataList.isEmpty()) View.VISIBLE else View.GONE
                dismissProgress()
            }
        })
        // The task runs on the shared executor in MyApp, with the possibly null ID as its only
        // argument.
        detailTask?.executeOnExecutor(MyApp.taskExecutor, zlID)
    }
}
