/*
 * Background task that loads a KC_DetailBean from KCBiz for the first string parameter; an empty
 * params array makes the result null.
 */
package com.evvivo.ds.tasks

import com.evvivo.ds.beans.KC_DetailBean
import com.evvivo.ds.biz.KCBiz

class ZL_DetailTask(postExecute: AsyncPostExecute<KC_DetailBean>)
    : BaseAsyncTask<String, String, KC_DetailBean>(postExecute) {
    override fun getResult(params: Array<out String>): KC_DetailBean? {
        return KCBiz.getKCDetail(params.first());
    }
}
