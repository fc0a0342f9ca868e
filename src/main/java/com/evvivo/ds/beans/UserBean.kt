/*
 * Read-only profile of the user, which Jackson builds from the login reply and from the JSON that
 * InfoBiz stores. Every field is a val with a default, so other code can only read it.
 */
package com.evvivo.ds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class UserBean {
    val studentNum: Int = 0
    val nickName: String? = null
    val userName: String? = null
    val realName: String? = null
    val city: String? = null
    val district: String? = null
    val province: String? = null
    val comment: String? = null
    val certificateCode: String? = null
    val certificateImgUrl: String? = null
    val company: String? = null
    val position: String? = null
    val roomNo: String? = null
    val cardNo: String? = null
    /**
     * InfoBiz hands this value out as the user code that KCBiz, TWBiz and ZBBiz send as studentId,
     * userCode or masterCode.
     */
    val bizCode: String? = null
    val roomCode: String? = null
    val userMobile: String? = null
    val userExpertPicUrl: String? = null
    val bizStatus: String? = null
    val userPicUrl: String? = null
    val circleCode: String? = null
    val userIntro: String? = null
    val isCertification: Int = 0

}
