/*
 * Bottom-styled dialog that lists students in a vertical RecyclerView. Tapping a student's lmBtn
 * asks the owning LiveActivity to show its connect-mic dialog for that student, then closes this
 * list, and btn_back only closes it.
 */
package com.evvivo.ds.live

import android.os.Bundle

import com.evvivo.ds.R
import com.evvivo.ds.app.LiveActivity
import com.evvivo.ds.base.BaseDialog
import com.evvivo.ds.base.MyApp

import kotlinx.android.synthetic.main.student_list_dialog.*

class StudentListDialog(private val liveActivity: LiveActivity,list: List<LiveIMBean>) : BaseDialog(liveActivity,R.style.bottom_dialog){
    // Built at construction, so the adapter already exists when onCreate attaches it.
    private val studentAdapt : StudentAdapt = StudentAdapt(list)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.student_list_dialog)
        recycleView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context,androidx.recyclerview.widget.LinearLayoutManager.VERTICAL,false)
        recycleView.adapter = studentAdapt
        btn_back.setOnClickListener {
            dismiss()
        }

        studentAdapt.setOnLMClick {
            liveActivity.showConnectMicDialog(it)
            dismiss()
        }
    }

    // Views are set up in onCreate, which super.show() runs on the first show, so the layout
    // params are read only after it.
    override fun show() {
        super.show()
        val lp = recycleView.layoutParams
        lp?.let {
            // The list height becomes the screen width, giving a square list area.
            it.height = MyApp.screenWidth
        }
        // Redraws all rows on each show so they match the adapter's current data.
        studentAdapt.notifyDataSetChanged()
    }
}
