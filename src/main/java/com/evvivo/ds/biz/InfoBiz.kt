/*
 * Keeps the current user and token in MyApp properties, with the user stored as JSON text. A user
 * counts as logged in whenever that stored text parses to a UserBean. Logout and saveUser(null)
 * both write empty strings instead of removing keys.
 */
package com.evvivo.ds.biz

import com.evvivo.ds.base.Log
import com.evvivo.ds.base.MyApp
import com.evvivo.ds.base.fromJson
import com.evvivo.ds.base.toJson
import com.evvivo.ds.beans.UserBean

object InfoBiz {
    private const val KEY_USER = "key_user"
    private const val KEY_TOKEN = "userToken"
    fun isLogin(): Boolean {
        return getUser() != null
    }

    fun getUserBizCode(): String? {
        return getUser()?.bizCode
    }

    fun getToken(): String? {
        return MyApp.getProp(KEY_TOKEN, null)
    }

    fun setToken(token: String?) {
        // A null token is written as an empty string, the same value logout writes.
        MyApp.setProp(KEY_TOKEN, token ?: "")
    }

    fun saveUser(bean: UserBean?) {
        val userStr = if (null == bean) {
            ""
        } else {
            bean.toJson()
        }
        MyApp.setProp(KEY_USER, userStr)
    }

    fun getUser(): UserBean? {
        val prop = MyApp.getProp(KEY_USER, "")
        if (null != prop && prop.isNotEmpty()) {
            // Logs the whole stored profile JSON on every read, and isLogin and getUserBizCode
            // also read it.
            Log(this, "user = $prop")
            return fromJson(prop, UserBean::class.java)
        }
        return null
    }

    fun logout() {
        MyApp.setProp(KEY_USER, "")
        MyApp.setProp(KEY_TOKEN, "")
    }
}
