/*
 * Posts parameter maps to endpoints under Global.server through HttpDataHelp and parses each reply
 * with Jackson. Each method returns null or false when the reply cannot be parsed, when handling
 * it throws, or when its status field is not "0". The status field is returnCode for the signature
 * call and code for the others.
 */
package com.evvivo.ds.live

import com.evvivo.ds.utils.Global
import com.evvivo.ds.utils.HttpDataHelp
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.text.SimpleDateFormat
import java.util.Date

object LiveBiz {

    /**
     * Returns returnData.data as text only on success; if those nodes are missing, the exception
     * is caught and the result is null.
     */
    fun getTencentTlsSig(userId: String): String? {
        val requestUrl = Global.server + "circleLiveSig"
        val requestMap = HashMap<String, Any>()
        requestMap["account"] = userId
        val responseStr = HttpDataHelp.postBaseContent(requestUrl, requestMap)
        try {
            val rootNode = ObjectMapper().readTree(responseStr)
            if (rootNode?.get("returnCode")?.asText("") == "0") {
                return rootNode.get("returnData").get("data").asText(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Asks for the first page of 3 items and computes maxPage as total divided by 3, rounded up.
     * For example, a total of 7 gives 7 / 3 = 2, plus 1 for the remainder, so 3; a total of 6
     * gives 2 and a total of 0 gives 0.
     */
    fun getLivePageBean(circleId: String): LivePageBean? {
        val requestUrl = Global.server + "web/circleLiveAndReviewList"
        val requestMap = HashMap<String, Any>()
        requestMap["circleId"] = circleId
        requestMap["pageNo"] = "1"
        requestMap["pageSize"] = "3"
        // studentId is sent as an empty string.
        requestMap["studentId"] = ""
        val responseStr = HttpDataHelp.postBaseContent(requestUrl, requestMap)
        try {
            val mapper = ObjectMapper()
            val rootNode: JsonNode? = mapper.readTree(responseStr)
            if (rootNode?.get("code")?.asText("") == "0") {
                val bean = mapper.treeToValue(rootNode, LivePageBean::class.java)
                var maxPage = bean.total / 3
                maxPage = if (bean.total % 3 != 0) maxPage + 1 else maxPage
                bean.page = 1
                bean.maxPage = maxPage
                return bean
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun updateRoomMembers(liveId: String?): Boolean {
        val requestUrl = Global.server + "web/updateRoomMembers"
        val requestMap = HashMap<String, String>()
        // A null liveId is sent as an empty string.
        requestMap["liveId"] = liveId ?: ""
        val responseStr = HttpDataHelp.postContent(requestUrl, requestMap)
        try {
            val rootNode = ObjectMapper().readTree(responseStr)
            if (rootNode?.get("code")?.asText("") == "0") {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }


    fun sendMsg(liveId: String?, roomId: Int?, bean: LiveIMBean): Boolean {
        val requestUrl = Global.server + "web/sendMsg"
        val requestMap = HashMap<String, Any?>()
        requestMap["headPortrait"] = bean.headImg
        requestMap["liveRecordId"] = liveId
        requestMap["messageContent"] = bean.msg
        // The time uses the device's default time zone and locale.
        requestMap["messageTime"] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        requestMap["nickName"] = bean.fromName
        requestMap["roomId"] = roomId
        // Every "student_" and "teacher_" substring is removed, not only a leading one; for
        // example, "student_42" becomes "42".
        requestMap["userId"] = bean.fromID.replace("student_", "").replace("teacher_", "")
        // This request goes out as JSON through postJson, unlike the map posts above.
        val responseStr = HttpDataHelp.postJson(requestUrl, requestMap)
        try {
            val rootNode = ObjectMapper().readTree(responseStr)
            if (rootNode?.get("code")?.asText("") == "0") {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

}
