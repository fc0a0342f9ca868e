/*
 * Runs blocking HTTP calls through one shared OkHttp client that has a 100 MiB disk cache in the
 * app cache directory. Each request method reads the whole response body into a string and closes
 * the response in finally. It returns null when any exception is thrown, and most methods also
 * return null for a null or blank URL. get and postUrl put their parameters into the query string
 * through encodeToUrl and getEncode, while the post methods send JSON, form or multipart bodies.
 * getLastModify works apart from the client, on a plain HttpURLConnection.
 */
package com.evvivo.ds.utils

import android.text.TextUtils
import com.evvivo.ds.base.Log
import com.evvivo.ds.base.MyApp
import com.evvivo.ds.base.toJson
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

object HttpDataHelp {

    /**
     * Minutes of max-stale that a cached GET response may be served for.
     */
    private const val CACHE_DEFAULT = 30
    /**
     * Seconds, used for the connect, write and read timeouts alike.
     */
    private const val TIME_OUT = 20L
    private val JSON = MediaType.parse("application/json; charset=utf-8")
    private const val CHARSET_NAME = "UTF-8"

    /**
     * The client is built on first access, so MyApp.appContext must already be available then to
     * supply the cache directory.
     */
    val CLIENT: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)


        val cachePath = MyApp.appContext.cacheDir.absolutePath + "/okcache"
        val cacheFile = File(cachePath)
        // 1024 * 1024 * 100 = 104,857,600 bytes of cache.
        builder.cache(Cache(cacheFile, 1024 * 1024 * 100))
        builder.build()
    }

    /**
     * fromCache true gives cacheMinutes 30, so a cached copy up to 30 minutes stale may be used;
     * false gives 0, which sends no-cache.
     */
    fun getContent(url: String, fromCache: Boolean = false): String? {
        return get(url, cacheMinutes = if (fromCache) {
            CACHE_DEFAULT
        } else {
            0
        })
    }

    private fun get(url: String?, params: HashMap<String, String>? = null, cacheMinutes: Int = CACHE_DEFAULT): String? {
        if (url == null || url.isEmpty()) {
            return null
        }
        val oldUrl = url.trim()
        // The default is written into the caller's own map, so the caller sees the extra key after
        // the call.
        if (params != null && !params.containsKey("deviceType")) {
            params["deviceType"] = "0"
        }

        val newUrl = encodeToUrl(oldUrl, params)
        var result: String? = null
        val cb = CacheControl.Builder()
        // maxStale allows a cached response past its expiry to be used, while noCache makes the
        // cache revalidate with the server first.
        if (cacheMinutes > 0) {
            cb.maxStale(cacheMinutes, TimeUnit.MINUTES)
        } else {
            cb.noCache()
        }
        val request = Request.Builder()
                .url(newUrl)
                .cacheControl(cb.build())
                .build()
        var response: Response? = null
        try {
            response = CLIENT.newCall(request).execute()
            // The body is read to a string before close() in finally releases the connection;
            // response stays null if execute() throws.
            result = response?.body()?.string()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            response?.close()
        }
        // newUrl includes the encoded query, so the log shows the exact URL requested.
        Log("url = $newUrl " + " \n result = $result")
        return result
    }


    fun postJson(url: String?, params: HashMap<String, out Any?>? = null): String? {
        if (url == null || url.isBlank()) {
            return null
        }
        var result: String? = null
        var response: Response? = null
        // The parameters are copied, so the defaults added below never reach the caller's map; a
        // null params map gives a body with only the defaults.
        val body = HashMap<String, Any?>(params ?: HashMap<String, Any>())

        if (!body.containsKey("deviceType")) {
            body["deviceType"] = "0"
        }
        if (!body.containsKey("timestamp")) {
            // Milliseconds since the epoch, added only when the caller gave none.
            body["timestamp"] = System.currentTimeMillis()
        }
        // If serialization fails, toJson gives "" and an empty body is sent.
        val requestBody = RequestBody.create(JSON, body.toJson())
        try {
            val request = Request.Builder()
                    .url(url.trim())
                    .post(requestBody)
                    .build()
            response = CLIENT.newCall(request).execute()
            result = response?.body()?.string()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            response?.close()
        }
        Log("url = $url  params=${body.toJson()} \n result = $result")
        return result
    }

    fun postContent(url: String?, params: HashMap<String, String>? = null): String? {
        if (url == null || url.isBlank()) {
            return null
        }
        var result: String? = null
        var response: Response? = null
        // The default is added to the caller's map when one is given; with null params the form is
        // posted empty.
        if (params != null && !params.containsKey("deviceType")) {
            params["deviceType"] = "0"
        }
        val formBodyBuilder = FormBody.Builder()
        if (params != null && params.size > 0) {
            for (key in params.keys) {
                // Each key becomes one form field, in the HashMap's iteration order.
                formBodyBuilder.add(key, "${params[key]}")
            }
        }
        val request = Request.Builder()
            .url(url.trim())
            .post(formBodyBuilder.build())
            .build()
        try {
            response = CLIENT.newCall(request).execute()
            result = response?.body()?.string()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            response?.close()
        }
        Log("url = $url  params=${params} \n result = $result")
        return result
    }


    fun postBaseContent(url: String?, params: Map<String, Any?>? = null): String? {
        if (url == null || url.isBlank()) {
            return null
        }
        var result: String? = null
        var response: Response? = null
        // The JSON sent has the form {"headers": {...}, "data": params}, and data is null when no
        // params are passed.
        val body = hashMapOf<String, Any?>()
        body["headers"] = hashMapOf<String, Any?>().also {
            it.put("deviceId", MyApp.getDeviceUID())
            // This method sends "03" inside headers, whereas the other methods put "0" at the top
            // level.
            it.put("deviceType", "03")
            it.put("timestamp", System.currentTimeMillis())
            it.put("userToken", MyApp.getProp("userToken", ""))
        }
        body["data"] = params

        val requestBody = RequestBody.create(JSON, body.toJson())
        val request = Request
            .Builder()
            .url(url.trim())
            .post(requestBody)
            .build()
        try {
            response = CLIENT.newCall(request).execute()
            result = response?.body()?.string()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            response?.close()
        }
        // The headers, with the user token, stay out of the log.
        Log("url = $url \n params=${params.toJson()} \n result = $result")
        return result
    }

    /**
     * 使用URL进行发送
     */
    fun postUrl(url: String?, params: HashMap<String, String>? = null): String? {
        // Parameters go into the URL query string, and the POST itself carries an empty form body.
        if (url == null || url.isBlank()) {
            return null
        }
        var result: String? = null
        var response: Response? = null
        if (params != null && !params.containsKey("deviceType")) {
            params["deviceType"] = "0"
        }
        try {
            val formBodyBuilder = FormBody.Builder()
            // encodeToUrl trims the URL only when there are parameters to append.
            val request = Request.Builder().url(encodeToUrl(url, params)).post(formBodyBuilder.build()).build()
            response = CLIENT.newCall(request).execute()
            result = response?.body()?.string()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            response?.close()
        }
        Log("url = $url  params=${params} \n result = $result")
        return result
    }

    private fun encodeToUrl(url: String, params: HashMap<String, String>?): String {
        if (params != null && params.size > 0) {
            val builder = StringBuilder()
            for ((index, key) in params.keys.withIndex()) {
                if (index > 0) {
                    builder.append("&")
                }
                builder.append(String.format("%s=%s", key, getEncode(params[key])))
            }
            return if (url.contains("?")) {
                String.format("%s&%s", url.trim(), builder.toString())
            } else {
                String.format("%s?%s", url.trim(), builder.toString())
            }
        }
        return url
    }

    /**
     * URLEncoder turns a space into "+"; if encoding throws, the raw value is returned instead.
     */
    private fun getEncode(name: String?): String? {
        try {
            return URLEncoder.encode(name, CHARSET_NAME)
        } catch (e: Exception) {

        }
        return name
    }

    /**
     * There is no URL check here, so a null URL only fails inside the try and yields null; unlike
     * the other methods, the call is not logged.
     */
    fun postFile(url: String?, paramsMap: HashMap<String, Any>): String? {
        var result: String? = null
        var response: Response? = null
        try {
            val mdBuilder = MultipartBody.Builder()
            mdBuilder.setType(MultipartBody.FORM)
            paramsMap.keys.forEach { key ->
                val value = paramsMap[key]
                if (value is File) {
                    // File values become file parts named after the file, with no media type set.
                    mdBuilder.addFormDataPart(key, value.name, RequestBody.create(null, value))
                } else {
                    // Any other value is sent through toString(), so a null value is sent as
                    // "null".
                    mdBuilder.addFormDataPart(key, value.toString())
                }
            }
            val body = mdBuilder.build()
            val request = Request.Builder().url(url).post(body).build()
            response = CLIENT.newCall(request).execute()
            result = response?.body()?.string()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            response?.close()
        }
        return result
    }

    fun download(fromUrl: String, saveTo: String) {
    }

    /**
     * The range header asks for the body from byte 0. Any status from 200 to 206, including 206
     * Partial Content, counts as success, and any other status or exception returns null.
     */
    fun getLastModify(fromUrl: String): String? {
        var lastDate: String? = null
        var httpConn: HttpURLConnection? = null
        try {
            val url = URL(fromUrl)
            httpConn = url.openConnection() as HttpURLConnection
            httpConn.setRequestProperty("Accept-Ranges", "bytes")
            httpConn.setRequestProperty("Cache-Control", "no-cache")
            httpConn.setRequestProperty("RANGE", "bytes=0-")
            // Both timeouts are in milliseconds, which matches the 20-second TIME_OUT used by the
            // OkHttp client.
            httpConn.readTimeout = 20000
            httpConn.connectTimeout = 20000
            httpConn.connect()
            val code = httpConn.responseCode
            if (code in 200..206) {
                lastDate = getLastModify(httpConn)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            httpConn?.disconnect()
        }
        return lastDate
    }

    /**
     * Returns the first header whose name matches Last-Modified ignoring case. The null key that
     * HttpURLConnection uses for the status line is skipped by the isEmpty check.
     */
    private fun getLastModify(httpConn: HttpURLConnection): String? {
        var lastDateToString: String? = null
        for (key in httpConn.headerFields.keys) {
            if (TextUtils.isEmpty(key)) {
                continue
            }
            if (key.equals("Last-Modified", true)) {
                lastDateToString = httpConn.getHeaderField(key).trim();
                break
            }
        }
        return lastDateToString
    }
}
