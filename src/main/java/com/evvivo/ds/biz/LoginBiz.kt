/*
 * Posts the login form. It returns the parsed returnData as UserInBean when returnCode is "0".
 * Otherwise it returns null, also when the reply cannot be parsed.
 */
package com.evvivo.ds.biz

import com.evvivo.ds.base.md5
import com.evvivo.ds.beans.UserInBean
import com.evvivo.ds.utils.Global
import com.evvivo.ds.utils.HttpDataHelp
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * 登录接口
 */
object LoginBiz {
    fun login(userName: String, password: String): UserInBean? {
        val url = Global.server + "login"
        val map = mutableMapOf<String, Any?>()
        map["userName"] = userName
        // The password goes through the md5 extension before it is put in the map, so the plain
        // value is never sent.
        map["password"] = password.md5()
        // Fixed flags for this login mode; mobile and validate are sent empty.
        map["loginFlag"] = "0"
        map["userType"] = "TYPE_MASTER"
        map["userMobile"] = ""
        map["validate"] = ""
        val loginData = HttpDataHelp.postBaseContent(url, map)
        return try {
            val mapper = ObjectMapper()
            val dataNode = mapper.readTree(loginData)
            val returnCode = dataNode?.get("returnCode")?.asText()
            if (returnCode == "0") {
                mapper.treeToValue(dataNode.get("returnData"), UserInBean::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
