/*
 * What LoginBiz.login maps returnData into: the profile and the token.
 */
package com.evvivo.ds.beans

class UserInBean {
    val user: UserBean? = null
    val userToken: String? = null
}
