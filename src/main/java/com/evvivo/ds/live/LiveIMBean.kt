package com.evvivo.ds.live

import com.evvivo.ds.base.fromJson
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A live-room message. Two beans from the same sender (fromID) are equal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LiveIMBean {
    @JvmField var fromID: String = ""
    @JvmField var fromName: String? = null
    @JvmField var headImg: String? = null
    @JvmField var msgType: Int = 0
    @JvmField var msg: String? = null
    @JvmField var user_count: Int = 0

    override fun equals(other: Any?): Boolean = other is LiveIMBean && other.fromID == fromID

    override fun hashCode(): Int = fromID.hashCode()

    companion object {
        /** Null when the text is not a message. */
        @JvmStatic
        fun fromJson(json: String?): LiveIMBean? = fromJson(json, LiveIMBean::class.java)
    }
}
