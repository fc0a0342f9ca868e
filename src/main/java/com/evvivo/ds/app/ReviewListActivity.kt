/*
 * Lists live replays from ZBBiz.getLivePageBean in a vertical RecyclerView and opens
 * VideoPlayerActivity for a tapped item, passing its title and video URL as the TITLE and URL
 * extras.
 */
package com.evvivo.ds.app

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.evvivo.ds.R
import com.evvivo.ds.adapts.ReviewListAdapt
import com.evvivo.ds.base.BaseActivity
import com.evvivo.ds.base.bind
import com.evvivo.ds.base.createObservable
import com.evvivo.ds.biz.ZBBiz
import com.evvivo.ds.live.LiveReviewBean
import kotlinx.android.synthetic.main.activity_review_list.*

class ReviewListActivity : BaseActivity() {
    // The adapter keeps this instance, so each load clears and refills it in place instead of
    // replacing it.
    private val dataList = ArrayList<LiveReviewBean>()
    private val listAdapt by lazy { ReviewListAdapt(dataList) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_list)

        recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = listAdapt
        listAdapt.setItemClick { _, review ->
            startActivity(
                Intent(
                    this,
                    VideoPlayerActivity::class.java
                ).putExtra("TITLE", review.liveTitle)
                    .putExtra("URL", review.bizLiveReviewVideo?.videoUrl ?: return@setItemClick)
            )
        }
        showProgress()
        // The first lambda gets the loaded list and the second runs on failure; both dismiss the
        // progress shown above.
        createObservable { ZBBiz.getLivePageBean() }.bind(this, {
            dataList.clear()
            dataList.addAll(it)
            listAdapt.notifyDataSetChanged()
            dismissProgress()
        }, {
            showToast("获取回看数据失败！")
            dismissProgress()
        })
    }
}
