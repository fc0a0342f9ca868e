/*
 * Works with the circle question endpoints. It pages through questions and submits an answer under
 * the current user's code. Both calls post forms through HttpDataHelp and treat returnCode "0" as
 * success. Exceptions are printed and turned into a default result instead of being thrown.
 */
package com.evvivo.ds.biz

import com.evvivo.ds.beans.DSQ_TWBean
import com.evvivo.ds.beans.PageBean
import com.evvivo.ds.utils.Global
import com.evvivo.ds.utils.HttpDataHelp
import com.fasterxml.jackson.databind.ObjectMapper

object TWBiz {
    fun getDSQ_TWList(circleId: String?, type: String, page: String, pageSize: String): PageBean<DSQ_TWBean> {
        val url: String = Global.server + "apiCircleQuestionList"
        val map: MutableMap<String, Any?> = mutableMapOf()
        map["sort"] = "0"
        map["type"] = type
        map["circleCode"] = circleId ?: ""
        map["page"] = page
        map["pageSize"] = pageSize
        map["userCode"] = InfoBiz.getUserBizCode()
        val data = HttpDataHelp.postBaseContent(url, map)
        // Defaults kept if the call fails: maxPage -1, list null, count 0. With these, a
        // PageContainer reports no next page.
        var maxPage = -1
        var list: ArrayList<DSQ_TWBean>? = null
        var totalCount = 0
        try {
            val mapper = ObjectMapper()
            val dataNode = mapper.readTree(data)
            val returnCode = dataNode?.get("returnCode")?.asText("")
            if (returnCode == "0") {
                // A missing count reads as -1, which gives maxPage 0 for any page size above 1.
                totalCount = dataNode.get("returnData")["count"].asInt(-1)
                // Rounds up: with 45 items at page size 20, the division gives 2 and the remainder
                // 5 raises it to 3.
                maxPage = totalCount / pageSize.toInt()
                if (totalCount % pageSize.toInt() > 0) maxPage += 1
                list = arrayListOf()
                dataNode.get("returnData")["data"]?.forEach {
                    list.add(mapper.treeToValue(it, DSQ_TWBean::class.java))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // page.toInt() runs outside the try, so a page string that is not a number throws to the
        // caller.
        return PageBean(page.toInt(), maxPage, list, totalCount)
    }

    fun answerQuestionCommit(questionCode: String, answerContent: String?): Boolean {
        val url: String = Global.server + "answerQuestionCommit"
        val map: MutableMap<String, Any?> = mutableMapOf()
        map["answerContent"] = answerContent
        map["masterCode"] = InfoBiz.getUserBizCode()
        map["questionCode"] = questionCode
        val data = HttpDataHelp.postBaseContent(url, map)
        try {
            val mapper = ObjectMapper()
            val dataNode = mapper.readTree(data)
            val returnCode = dataNode?.get("returnCode")?.asText("")
            if (returnCode == "0") return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
