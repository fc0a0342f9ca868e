/*
 * Serializable Jackson bean with no fields, so every JSON key is ignored.
 */
package com.evvivo.ds.live

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class Attachment : Serializable
