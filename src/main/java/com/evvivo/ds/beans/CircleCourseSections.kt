/*
 * Extends Details with a show-more flag that starts as true.
 */
package com.evvivo.ds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 圈子内课程分组
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CircleCourseSections : Details() {
    var isShowMore = true
}
