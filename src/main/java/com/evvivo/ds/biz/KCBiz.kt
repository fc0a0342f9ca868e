/*
 * Fetches course data for the current user: the course list of one circle, and the section details
 * of one course. Both methods post a form map through HttpDataHelp and read the reply as a JSON
 * tree. They convert returnData.data only when returnCode is "0". Any other code, or any exception
 * while parsing, gives null.
 */
package com.evvivo.ds.biz

import com.evvivo.ds.beans.DSQ_KCBean
import com.evvivo.ds.beans.KC_DetailBean
import com.evvivo.ds.utils.Global
import com.evvivo.ds.utils.HttpDataHelp
import com.fasterxml.jackson.databind.ObjectMapper

object KCBiz {
    fun getDSQ_KCList(circleId: String): List<DSQ_KCBean>? {
        val url: String = Global.server + "circleCourse/circleCourseList"
        val map: MutableMap<String, Any?> = mutableMapOf()
        map["circleCode"] = circleId
        map["studentId"] = InfoBiz.getUserBizCode()
        val data = HttpDataHelp.postBaseContent(url, map)
        return try {
            val mapper = ObjectMapper()
            val dataNode = mapper.readTree(data)
            // If data is missing, the ?. call skips map and the result is null, not an empty list.
            // A missing returnData makes the ["data"] lookup throw, which ends in the catch.
            if (dataNode?.get("returnCode")?.asText("") == "0") dataNode.get("returnData")["data"]?.map { jNode ->
                mapper.treeToValue(jNode, DSQ_KCBean::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getKCDetail(courseId: String): KC_DetailBean? {
        val url: String = Global.server + "circleCourse/courseSectionDetails"
        val map: MutableMap<String, Any?> = mutableMapOf()
        map["courseCode"] = courseId
        map["userCode"] = InfoBiz.getUserBizCode()
        val data = HttpDataHelp.postBaseContent(url, map)
        return try {
            val mapper = ObjectMapper()
            val dataNode = mapper.readTree(data)
            if (dataNode?.get("returnCode")?.asText("") == "0") mapper.treeToValue(dataNode.get("returnData")["data"], KC_DetailBean::class.java)
            else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
