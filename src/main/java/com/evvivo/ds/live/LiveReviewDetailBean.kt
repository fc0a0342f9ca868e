/*
 * Holds the detail of one live room as mapped by Jackson, ignoring undeclared JSON keys, and is
 * Serializable.
 */
package com.evvivo.ds.live

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class LiveReviewDetailBean : Serializable {
    var comment: String? = null
    var createBy: String? = null
    var createTime: String? = null
    /**
     * All Int fields default to 0, so an absent key reads the same as an explicit 0.
     */
    var id: Int = 0
    var isFree: Int = 0
    var lastUpdateBy: String? = null
    var lastUpdateDate: String? = null
    var liveBroadcastTime: String? = null
    var liveDesc: String? = null
    var livePosterImage: String? = null
    var liveRoomCode: String? = null
    var liveRoomName: String? = null
    var liveSort: Int = 0
    var liveStatus: Int = 0
    var liveType: Int = 0
    var recommendStatus: Int = 0
    var streamId: String? = null
    var userId: Int = 0
}
