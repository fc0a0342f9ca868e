/*
 * Loads the current user's live room reviews in one request, asking for page 1 with size 1000, so
 * no later pages are requested.
 */
package com.evvivo.ds.biz

import com.evvivo.ds.live.LiveReviewBean
import com.evvivo.ds.utils.Global
import com.evvivo.ds.utils.HttpDataHelp
import com.fasterxml.jackson.databind.ObjectMapper

object ZBBiz {

    fun getLivePageBean(): List<LiveReviewBean>? {
        val url: String = Global.server + "circleLiveList"
        val map: MutableMap<String, Any?> = mutableMapOf()
        map["masterCode"] = InfoBiz.getUserBizCode()
        map["pageNo"] = "1"
        map["pageSize"] = "1000"
        map["userCode"] = InfoBiz.getUserBizCode()
        val data = HttpDataHelp.postBaseContent(url, map)
        try {
            val mapper = ObjectMapper()
            val dataNode = mapper.readTree(data)
            if (dataNode?.get("returnCode")?.asText("") == "0") {
                // Returns null when returnCode is not "0", when roomReviews is absent, or when
                // parsing throws.
                return dataNode.get("returnData")["roomReviews"]?.map {
                    mapper.treeToValue(it, LiveReviewBean::class.java)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
