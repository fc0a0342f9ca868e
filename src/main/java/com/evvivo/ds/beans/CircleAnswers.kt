package com.evvivo.ds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * answerType 0 is a text reply, 1 a voice reply of duration seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CircleAnswers : Serializable {
    var id: Int = 0
    var answerType: Int = 0
    var answerContent: String? = null
    var duration: Int = 0
}
