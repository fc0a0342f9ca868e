/*
 * Serializable Jackson bean holding one stored file's path; unknown JSON keys are ignored.
 */
package com.evvivo.ds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ResStoreFiles : Serializable {
    var fileStorePath: String? = null
}
