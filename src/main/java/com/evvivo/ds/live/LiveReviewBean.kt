/*
 * Holds one live review record mapped from JSON by Jackson, which skips any keys the class does
 * not declare. Every field is a mutable property Jackson can fill, and the class is Serializable
 * so the whole record can go through Java serialization.
 */
package com.evvivo.ds.live

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class LiveReviewBean : Serializable {
    var bizLiveReviewVideo: LiveReviewVideoBean? = null
    var bizLiveRoomAttachments: List<Attachment>? = null
    var comment: String? = null
    var courseCount: String? = null
    var createBy: String? = null
    var createTime: String? = null
    var expertInfo: ExpertInfo? = null
    var followStatus: String? = null
    /**
     * id and roomId are non-null Ints, so a missing key leaves 0, while liveStatus stays null when
     * absent.
     */
    var id: Int = 0
    var lastUpdateBy: String? = null
    var lastUpdateDate: String? = null
    var liveBeginTime: String? = null
    var liveBroadcastTime: String? = null
    var liveDesc: String? = null
    var liveEndTime: String? = null
    var livePosterImage: String? = null
    var liveRoomCode: String? = null
    var liveStatus: Int? = null
    var liveStreamGetUrl: String? = null
    var liveStreamPushUrl: String? = null
    var liveTitle: String? = null
    var liveViewCount: String? = null
    var roomId: Int = 0
}
