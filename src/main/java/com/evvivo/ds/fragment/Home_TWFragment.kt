/*
 * Shows a pull-to-refresh, paged list of the current user's circle questions, filtered by the
 * yhfCB/whfCB toggle, and lets the user reply to a question through a dialog. refreshList and the
 * load-more listener both cancel whatever DSQ_TWListTask is in twListTask and start a new one on
 * MyApp.taskExecutor, passing the circle code, "1" or "0" from yhfCB, a page from pageContainer
 * and pageContainer.pageCount(). Both tasks report to the shared listPostExecute, which adds each
 * PageBean to pageContainer and re-enables load-more only while another page exists.
 */
package com.evvivo.ds.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvivo.ds.R
import com.evvivo.ds.adapts.DSQ_TWListAdapt
import com.evvivo.ds.base.BaseFragment
import com.evvivo.ds.base.MyApp
import com.evvivo.ds.base.bind
import com.evvivo.ds.base.createObservable
import com.evvivo.ds.beans.DSQ_TWBean
import com.evvivo.ds.beans.PageBean
import com.evvivo.ds.beans.PageContainer
import com.evvivo.ds.biz.InfoBiz
import com.evvivo.ds.biz.TWBiz
import com.evvivo.ds.tasks.AsyncPostExecute
import com.evvivo.ds.tasks.DSQ_TWListTask
import com.evvivo.ds.views.InputMsgDialog
import com.scwang.smart.refresh.header.ClassicsHeader

import kotlinx.android.synthetic.main.fragment_tw.*

class Home_TWFragment : BaseFragment() {

    // Read once on first use, so a user change later is not picked up by this fragment instance.
    private val circleID : String? by lazy { InfoBiz.getUser()?.circleCode }
    private val pageContainer = PageContainer<DSQ_TWBean>()
    // Lazy because it needs the attached activity; it is built on pageContainer.list, so pages
    // added there appear after notifyDataSetChanged.
    private val listAdapt by lazy { DSQ_TWListAdapt(activity!!, pageContainer.list) }

    private var twListTask : DSQ_TWListTask? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tw, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = listAdapt
        listAdapt.setItemClick itemClick@{ _, question ->
            // Questions that already have a reply cannot be answered again
            if(yhfCB.isChecked)
                return@itemClick
            // The dialog hands back the typed text; the commit runs as an observable bound to this
            // fragment, and both a false result and an error end with the failure toast and
            // dismissProgress.
            InputMsgDialog(activity!!){ msg ->
                showProgress()
                val task = createObservable {
                    // bizCode!! throws if the question has no code.
                    TWBiz.answerQuestionCommit(question.bizCode!!, msg)
                }
                task.bind(this@Home_TWFragment, { isOk ->
                    if(isOk)
                        showToast("回复成功！")
                    else
                        showToast("回复失败！")
                    dismissProgress()
                }, {
                    showToast("回复失败！")
                    dismissProgress()
                })
            }.show()
        }
        smartRefreshLay.setRefreshHeader(ClassicsHeader(activity))
        // Load-more stays off until a loaded page shows a next page exists.
        smartRefreshLay.setEnableLoadMore(false)
        smartRefreshLay.setOnRefreshListener {
            refreshList()
        }
        smartRefreshLay.setOnLoadMoreListener {
            if(pageContainer.hasNextPage()){
                twListTask?.cancel(true)
                twListTask = DSQ_TWListTask(listPostExecute)
                twListTask?.executeOnExecutor(MyApp.taskExecutor, circleID, if(yhfCB.isChecked) "1" else "0", pageContainer.getNextPage(), pageContainer.pageCount())
            }
        }
        // Any change of the checked toggle reloads the list from the first page with the new
        // "1"/"0" filter.
        groupLay.setOnCheckedChangeListener{ _, _ ->
            refreshList()
        }
        // If whfCB was unchecked, this checks it and fires the group listener, so the first load
        // runs; the refresh in onStart then cancels and replaces it.
        whfCB.performClick()
    }

    // Reloads every time the fragment starts, such as on return from another screen.
    override fun onStart() {
        refreshList()
        super.onStart()
    }

    private val listPostExecute = object : AsyncPostExecute<PageBean<DSQ_TWBean>>(){
        override fun onPreExecute() {
            this@Home_TWFragment.showProgress()
        }

        override fun onPostExecute(isOk: Boolean, result: PageBean<DSQ_TWBean>?) {
            if(result!=null){
                pageContainer.addPager(result)
                listAdapt.notifyDataSetChanged()
                // Only a first page goes back to the top; a load-more page keeps the position.
                if (result.curPage <= 1) recyclerView.smoothScrollToPosition(0)
            }
            // Based on the whole accumulated list, so an empty load-more page does not show the
            // empty view.
            emptyView.visibility = if(pageContainer.list.isEmpty()) View.VISIBLE else View.GONE
            smartRefreshLay.finishLoadMore()
            smartRefreshLay.finishRefresh()
            smartRefreshLay.setEnableLoadMore(pageContainer.hasNextPage())
            this@Home_TWFragment.dismissProgress()
        }
    }

    private fun refreshList(){
        twListTask?.cancel(true)
        twListTask = DSQ_TWListTask(listPostExecute)
        twListTask?.executeOnExecutor(MyApp.taskExecutor, circleID, if(yhfCB.isChecked) "1" else "0", pageContainer.firstPage(), pageContainer.pageCount())
    }

    // Cancelled here because listPostExecute touches views that no longer exist after this point.
    override fun onDestroyView() {
        twListTask?.cancel(true)
        super.onDestroyView()
    }

    override fun onDestroy() {
        twListTask?.cancel(true)
        super.onDestroy()
    }

}
