/*
 * One page of results with total, page number, last page and rows; unknown keys ignored.
 */
package com.evvivo.ds.live

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class LivePageBean {
    var total: Int = 0
    var page: Int = 0
    var maxPage: Int = 0
    var data: List<LiveReviewBean>? = null
}
