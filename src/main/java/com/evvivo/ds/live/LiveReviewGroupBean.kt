/*
 * Groups an expert, a review record and its room detail into one Jackson-mapped object.
 */
package com.evvivo.ds.live

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class LiveReviewGroupBean : Serializable {
    var expertInfo: ExpertInfo? = null
    val data: LiveReviewBean? = null
    val room: LiveReviewDetailBean? = null
}
