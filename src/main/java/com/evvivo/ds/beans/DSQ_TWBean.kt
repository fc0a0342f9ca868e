/*
 * Holds one question record that TWBiz builds from each entry of the question list reply. Unknown
 * JSON properties are skipped, and the class is Serializable so it can go where Java serialization
 * is needed.
 */
package com.evvivo.ds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class DSQ_TWBean : Serializable {
    var questionsType: String? = null
    var bizCode: String? = null
    var studentIcon: String? = null
    var lastUpdateBy: String? = null
    var updateTime: String? = null
    var createBy: String? = null
    var studentName: String? = null
    var createTime: String? = null
    var circleName: String? = null
    /**
     * The counters default to 0 when the JSON leaves them out, unlike the nullable string fields.
     */
    var praiseCount: Int = 0
    var resStoreFiles: List<ResStoreFiles>? = null
    var masterName: String? = null
    var bizCircleAnswers: CircleAnswers? = null
    var isDelete: String? = null
    var id: String? = null
    var userCode: String? = null
    var masterIcon: String? = null
    var circleCode: String? = null
    var questionsStatus: Int = 0
    var auditStatus: String? = null
    var praiseStatus: String? = null
    var questionsContent: String? = null
}
