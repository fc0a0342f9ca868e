/*
 * Holds one expert record read from JSON by Jackson. Unknown properties are ignored, so extra
 * server fields do not break parsing. It is Serializable, and its setters are private, so other
 * code can only read the values.
 */
package com.evvivo.ds.live

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ExpertInfo : Serializable {

    var circleId: String? = null
        private set
    var comment: String? = null
        private set
    var createBy: String? = null
        private set
    var createTime: String? = null
        private set
    var eStatus: String? = null
        private set
    /**
     * Numeric ids default to 0, and text fields default to null, when the JSON leaves them out.
     */
    var expertId: Int = 0
        private set
    var expertPic: String? = null
        private set
    var followCount: String? = null
        private set
    var intro: String? = null
        private set
    var lastUpdateBy: String? = null
        private set
    var lastUpdateDate: String? = null
        private set
    var position: String? = null
        private set
    var sort: String? = null
        private set
    var uid: Int = 0
        private set
    var uname: String? = null
        private set

}
