/*
 * Shares one lazily built OkHttp client, with 20-second timeouts, across blocking GET, JSON POST,
 * form POST, query-string POST and multipart upload helpers. Each OkHttp helper builds a Request,
 * runs it synchronously, reads the body as text, closes the response in finally, and returns the
 * text, or null when the call throws. Most helpers first add deviceType "0" unless the caller
 * already set one. encodeToUrl and getEncode build the query string for get and postUrl.
 * getLastModify uses HttpURLConnection only to read a response header.
 */
package com.tencent.ticsdk.trtcdemo

import android.text.TextUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

object HttpDataHelp {
    private const val CHARSET_NAME = "UTF-8"
    private const val TIME_OUT = 20L     // 超时时间 seconds
    private const val CACHE_DEFAULT = 30    // 默认本地缓存时间 分钟
    private val JSON = MediaType.parse("application/json; charset=utf-8")
    /**
     * Built on first access, and every helper here then reuses this one client and its connection
     * pool.
     */
    val CLIENT: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * With fromCache true the request allows responses up to 30 minutes stale; with false it
     * passes 0, which selects no-cache. Params are null, so no deviceType is added.
     */
    fun getContent(url: String, fromCache: Boolean = false): String? = get(url, null, if(fromCache) CACHE_DEFAULT else 0)
    /**
     * 发送GET请求
     * @param url: URL地址
     * @return result: 具体数据
     */
    private fun get(url: String?, params: HashMap<String, String>?,
                    cacheMinutes: Int = CACHE_DEFAULT): String? {
        if (url.isNullOrEmpty()) return null
        val urlString = url.trim()
        var response: Response? = null
        var result: String? = null

        // Writes into the caller's map, so the caller sees deviceType afterwards.
        if (params != null && params.containsKey("deviceType").not()) {
            params["deviceType"] = "0"
        }
        val newUrl = encodeToUrl(urlString, params)

        val cacheControlBuilder = CacheControl.Builder()
        // Any positive value becomes max-stale in minutes; zero or a negative value sends no-cache
        // instead.
        if (cacheMinutes > 0) cacheControlBuilder.maxStale(cacheMinutes, TimeUnit.MINUTES)
        else cacheControlBuilder.noCache()
        val request = Request.Builder().url(newUrl)
            .cacheControl(cacheControlBuilder.build())
            .build()
        try {
            // execute blocks the calling thread until the response or the 20-second timeout, so
            // callers run these helpers off the Android main thread.
            response = CLIENT.newCall(request).execute()
            // The body is read fully into a string before finally closes the response; after close
            // it could no longer be read.
            result = response?.body()?.string()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            response?.close()
        }
        Log("url = " + newUrl + "  \n result = " + result)
        return result
    }

    fun postJson(url: String?, params: HashMap<String, out Any>? = null): String? {
        if (url.isNullOrBlank()) return null

        var response: Response? = null
        var result: String? = null
        // Copies the input, so unlike the form and GET helpers the caller's map is left unchanged.
        val nparams = HashMap<String, Any>(params ?: HashMap<String, Any>())
        if (nparams.containsKey("deviceType").not()) {
            nparams["deviceType"] = "0"
        }
        if (nparams.containsKey("timestamp").not()) {
            // Set as a Long of epoch milliseconds, so it appears as a JSON number.
            nparams["timestamp"] = System.currentTimeMillis()
        }
        val body = RequestBody.create(JSON, JSONObject(nparams).toString())
        try {
            val request = Request.Builder().url(url.trim()).post(body).build()
            response = CLIENT.newCall(request).execute()
            result = response?.body()?.string()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            response?.close()
        }
        Log("url = " + url + "  params=" + nparams + " \n result = " + result)
        return result
    }

    fun postContent(url: String?, params: HashMap<String, String>? = null): String? {
        if (url.isNullOrBlank()) return null

        var response: Response? = null
        var result: String? = null
        if (params != null && params.containsKey("deviceType").not()) {
            params["deviceType"] = "0"
        }
        val builder = FormBody.Builder()
        params?.let {
            if (it.isNotEmpty()) {
                for (key in it.keys) {
                    // Each value is concatenated into a string, so a null value is sent as the
                    // text "null".
                    builder.add(key, "" + it[key])
                }
            }
        }
        val request = Request.Builder().url(url.trim()).post(builder.build()).build()
        try {
            response = CLIENT.newCall(request).execute()
            result = response?.body()?.string()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            response?.close()
        }
        Log("url = " + url + "  params=" + params + " \n result = " + result)
        return result
    }


    fun postUrl(url: String?, params: HashMap<String, String>? = null): String? {
        if (url.isNullOrBlank()) return null
        if (params != null && params.containsKey("deviceType").not()) {
            params["deviceType"] = "0"
        }
        var response: Response? = null
        var result: String? = null
        try {
            val builder = FormBody.Builder()
            // The body is an empty form; every parameter travels in the query string built by
            // encodeToUrl.
            val body = builder.build()
            val request = Request.Builder().url(encodeToUrl(url, params)).post(body).build()
            response = CLIENT.newCall(request).execute()
            result = response?.body()?.string()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            response?.close()
        }
        Log("url = " + url + "  params=" + params + " \n result = " + result)
        return result
    }

    private fun encodeToUrl(url: String, params: HashMap<String, String>?): String {
        return if (params != null && params.isNotEmpty()) {
            val stringBuilder = StringBuilder()
            var index = 0
            for (key in params.keys) {
                // The post-increment puts "&" before every pair except the first, so {a:"1", b:"x
                // y"} gives "a=1&b=x+y" in HashMap iteration order.
                if (index++ > 0) stringBuilder.append("&")
                // Only values are encoded; keys are inserted exactly as given.
                stringBuilder.append(
                    String.format(
                        "%s=%s",
                        key,
                        getEncode(params[key])
                    )
                )
            }
            // A URL that already has a query is extended with "&", for example "h/p?x=1" becomes
            // "h/p?x=1&a=1"; otherwise "?" starts the query.
            if (url.contains("?"))  String.format("%s&%s", url.trim(), stringBuilder.toString())
            else String.format("%s?%s", url.trim(), stringBuilder.toString())
        } else url
    }

    private fun getEncode(name: String?): String? {
        return try {
            // Uses form encoding, so a space becomes "+". A null name makes URLEncoder throw, the
            // catch returns null, and the caller formats it as "null".
            URLEncoder.encode(name, CHARSET_NAME)
        } catch (e: Exception) {
            name
        }
    }

    fun postFile(url: String?, paramsMap: HashMap<String, Any>): String? {
        var response: Response? = null
        var result: String? = null
        try {
            //创建一个requestBody
            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            for (key in paramsMap.keys) {
                val data: Any? = paramsMap[key]
                // Non-File values become text parts through toString; a File becomes a file part
                // named after the file, with no media type.
                if(data !is File) {
                    builder.addFormDataPart(key, data.toString())
                } else{
                    builder.addFormDataPart(key, data.name,
                        RequestBody.create(null, data))
                }
            }
            val body = builder.build()
            val request = Request.Builder().url(url).post(body).build()
            response = CLIENT.newCall(request).execute()
            result = response?.body()?.string()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            response?.let {
                response.close()
            }
        }
        return result
    }

    /**
     * Sends a GET with a byte range from 0 and no-cache. Any status from 200 to 206 counts as
     * success, including 206 Partial Content for the range. Returns the trimmed Last-Modified
     * value, or null on any other status, a missing header or an exception.
     */
    fun getLastModify(fromUrl: String): String? {
        var lastModify: String? = null
        var conn: HttpURLConnection? = null
        try {
            val url = URL(fromUrl)
            conn = url.openConnection() as HttpURLConnection
            conn.setRequestProperty("Accept-Ranges", "bytes")
            conn.setRequestProperty("Cache-Control", "no-cache")
            conn.setRequestProperty("RANGE", "bytes=0-")
            conn.readTimeout = 20 * 1000
            conn.connectTimeout = 20 * 1000
            conn.connect()
            val code = conn.responseCode
            if (code in 200..206) {
                lastModify = getLastModify(conn)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            conn?.disconnect()
        }
        return lastModify
    }

    private fun getLastModify(conn: HttpURLConnection): String? {
        var lastModify: String? = null
        for (key in conn.headerFields.keys) {
            // headerFields holds the status line under a null key, so empty keys are skipped
            // before the comparison.
            if (TextUtils.isEmpty(key)) continue
            // Header names are compared ignoring case, so "last-modified" also matches.
            if (key.equals("Last-Modified", true)) {
                lastModify = conn.getHeaderField(key).trim()
                break
            }
        }
        return lastModify
    }


    fun download(fromUrl: String, saveTo: String) {
    }
}

/**
 * Prints to standard output; the receiver is unused, so any object in this package can call Log.
 */
fun Any.Log(msg: String) {
    println(msg)
}
