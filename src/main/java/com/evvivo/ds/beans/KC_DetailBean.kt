/*
 * Holds a course's section list, null when absent; unknown JSON keys are ignored.
 */
package com.evvivo.ds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class KC_DetailBean {
    var courseSections: List<CircleCourseSections>? = null
}
