package com.evvivo.ds.utils

object Global {
    private const val BASE_SERVER = "https://api.service.example/ynjt-api-v2/api/"

    // The API root is BASE_SERVER, or the ds.server setting (both end in a slash), followed by the
    // v1 path segment.
    val server: String get() {
        return "${System.getProperty("ds.server") ?: BASE_SERVER}v1/"
    }

    val h5Host: String get() {
        return "https://h5.service.example/ynjt-h5-v2/"
    }
}
