/*
 * Shows a vertical list of DSQ_KCBean items for the current user's circle code and reloads it on
 * pull-to-refresh. onViewCreated wires the adapter, item spacing and an item click that opens
 * ZLDetailActivity, then starts the first load only when a circle code exists. Every load goes
 * through the single kcListTask field: starting one cancels the previous task. listPostExecute
 * then replaces the contents of arrayList, which the adapter reads directly.
 */
package com.evvivo.ds.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvivo.ds.R
import com.evvivo.ds.adapts.DSQ_KCListAdapt
import com.evvivo.ds.app.ZLDetailActivity
import com.evvivo.ds.base.BaseFragment
import com.evvivo.ds.base.MyApp
import com.evvivo.ds.base.dp2px
import com.evvivo.ds.beans.DSQ_KCBean
import com.evvivo.ds.biz.InfoBiz
import com.evvivo.ds.tasks.AsyncPostExecute
import com.evvivo.ds.tasks.DSQ_KCListTask
import com.scwang.smart.refresh.header.ClassicsHeader
import kotlinx.android.synthetic.main.fragment_zl.*

class Home_ZLFragment : BaseFragment() {

    // Read once, on first use, so a later change to the user's circle code is not seen; it is null
    // when there is no user or no code.
    private val circleID by lazy { InfoBiz.getUser()?.circleCode }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_zl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = listAdapt
        // Each item gets 5 dp above and 5 dp below, so two neighbouring items end up 10 dp apart.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView
            ) {
                outRect.top = dp2px(5)
                outRect.bottom = dp2px(5)
            }
        })
        // The detail screen gets the tapped item's bizCode, as a string, under the "ID" extra.
        listAdapt.setItemClick { _, bean ->
            startActivity(
                Intent(
                    activity,
                    ZLDetailActivity::class.java
                ).putExtra("ID", bean.bizCode.toString())
            )
        }

        smartRefreshLay.setRefreshHeader(ClassicsHeader(activity))
        smartRefreshLay.setEnableLoadMore(false)
        // A task instance can be executed only once, so each refresh cancels the running task and
        // builds a new one with the same callback.
        smartRefreshLay.setOnRefreshListener {
            kcListTask?.cancel(true)
            kcListTask = DSQ_KCListTask(listPostExecute)
            kcListTask?.executeOnExecutor(MyApp.taskExecutor, circleID)
        }
        smartRefreshLay.setOnLoadMoreListener {
            kcListTask?.cancel(true)
            kcListTask = DSQ_KCListTask(listPostExecute)
            kcListTask?.executeOnExecutor(MyApp.taskExecutor, circleID)
        }

        // With no circle code the first load is skipped and the list starts empty.
        if (circleID != null) {
            kcListTask?.cancel(true)
            kcListTask = DSQ_KCListTask(listPostExecute)
            kcListTask?.executeOnExecutor(MyApp.taskExecutor, circleID)
        }
    }

    // Holds the one task in flight, so refresh, view teardown and destroy can cancel it.
    private var kcListTask: DSQ_KCListTask? = null
    // The adapter holds this same list, so it is changed in place and then the adapter is
    // notified.
    private val arrayList = ArrayList<DSQ_KCBean>()

    private val listAdapt by lazy { DSQ_KCListAdapt(activity, arrayList) }
    private val listPostExecute = object : AsyncPostExecute<List<DSQ_KCBean>>() {
        override fun onPreExecute() {
            showProgress()
        }
        // A null result leaves the list empty, whatever isOk is, and then the empty view is shown;
        // for example, 0 items makes emptyView VISIBLE.
        override fun onPostExecute(isOk: Boolean, result: List<DSQ_KCBean>?) {
            arrayList.clear()
            result?.let { arrayList.addAll(result) }
            listAdapt.notifyDataSetChanged()
            recyclerView.smoothScrollToPosition(0)
            emptyView.visibility = if (arrayList.isEmpty()) View.VISIBLE else View.GONE
            // Both indicators are finished, so whichever gesture started the load stops its
            // animation.
            smartRefreshLay.finishLoadMore()
            smartRefreshLay.finishRefresh()
            dismissProgress()
        }
    }


    // Cancelled before the views go away, because listPostExecute touches recyclerView, emptyView
    // and smartRefreshLay.
    override fun onDestroyView() {
        kcListTask?.cancel(true)
        super.onDestroyView()
    }

    override fun onDestroy() {
        kcListTask?.cancel(true)
        super.onDestroy()
    }

}
