package com.evvivo.ds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A course-section node: a section's children, or a section itself (CircleCourseSections).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class Details {
    var name: String? = null
    var type: String? = null
    var videoUrl: String? = null
    var index: Int = 0
    var allChildren: List<Details> = arrayListOf()
}
