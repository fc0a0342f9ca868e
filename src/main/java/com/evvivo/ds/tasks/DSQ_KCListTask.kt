/*
 * Background task that loads a DSQ_KCBean list from KCBiz using the first string parameter, so
 * callers must pass at least one.
 */
package com.evvivo.ds.tasks

import com.evvivo.ds.beans.DSQ_KCBean
import com.evvivo.ds.biz.KCBiz

class DSQ_KCListTask(postExecute: AsyncPostExecute<List<DSQ_KCBean>>): BaseAsyncTask<String, String, List<DSQ_KCBean>>(postExecute) {
    override fun getResult(params: Array<out String>): List<DSQ_KCBean>? {
        return KCBiz.getDSQ_KCList(params[0]);
    }
}
