package com.evvivo.ds.utils

object Global {
    private const val BASE_SERVER = "http://api.service.example/ynjt-api-v2/api/"

    public fun getServer(): String{
        // The API root is BASE_SERVER followed by the v1 path segment.
        return "$BASE_SERVER/v1/"
    }

    fun getH5Host(): String {
        var host = "http://h5.service.example/ynjt-h5-v2/"

        return host?.plus("")
    }
}
