/*
 * Background task that loads one page of DSQ_TWBean items from TWBiz. Callers pass four strings in
 * order: kcId, pageType, pageIndex and pageSize. With fewer, getResult throws and the result is
 * null.
 */
package com.evvivo.ds.tasks

import com.evvivo.ds.beans.DSQ_TWBean
import com.evvivo.ds.beans.PageBean
import com.evvivo.ds.biz.TWBiz

class DSQ_TWListTask(postExecute: AsyncPostExecute<PageBean<DSQ_TWBean>>)
    : BaseAsyncTask<String, String, PageBean<DSQ_TWBean>>(postExecute) {
    override fun getResult(params: Array<out String>): PageBean<DSQ_TWBean>? {
        val kcId = params[0];
        val pageType = params[1];
        val pageIndex = params[2]
        val pageSize = params[3]
        return TWBiz.getDSQ_TWList(kcId, pageType, pageIndex, pageSize)
    }

}
