/*
 * Holds one course row as Jackson reads it, ignoring unknown keys; @JsonProperty pins the key
 * isFinished despite Kotlin's isX accessor naming.
 */
package com.evvivo.ds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class DSQ_KCBean {
    var bizCode: String? = null
    var courseName: String? = null
    var coursePoster: String? = null
    var readCount: Int? = null
    @JsonProperty("isFinished")
    var isFinished: String? = null
}
