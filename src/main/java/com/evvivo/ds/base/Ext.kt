package com.evvivo.ds.base

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Prints to standard output, not the Android log, like trtcdemo's Log; one form for each way the
 * app calls it.
 */
fun Any.Log(msg: String) {
    println(msg)
}

fun Any.Log(msg: String, th: Throwable) {
    println("$msg $th")
}

@JvmName("logOf")
fun Log(obj: Any, msg: String) {
    println("${obj.TAG}: $msg")
}

@JvmName("logOf")
fun Log(obj: Any, tag: String, msg: String) {
    println("$tag: $msg")
}

@JvmName("logOf")
fun Log(obj: Any, msg: String, th: Throwable) {
    println("${obj.TAG}: $msg $th")
}

val Any.TAG: String
    get() = javaClass.simpleName

private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

/** Serializes with Jackson; "" when it cannot. */
fun toJson(obj: Any?): String = try {
    mapper.writeValueAsString(obj)
} catch (e: Exception) {
    e.printStackTrace()
    ""
}

@JvmName("toJsonOf")
fun Any?.toJson(): String = toJson(this)

/** Null for a null, empty or unparseable string. */
fun <T> fromJson(json: String?, clazz: Class<T>): T? = try {
    if (json.isNullOrEmpty()) null else mapper.readValue(json, clazz)
} catch (e: Exception) {
    e.printStackTrace()
    null
}

/** The block runs on an IO thread; a null result is an error. */
fun <T> createObservable(block: () -> T?): Observable<T> = Observable.create { emitter ->
    val result = block()
    if (result != null) {
        emitter.onNext(result)
        emitter.onComplete()
    } else {
        emitter.tryOnError(NullPointerException("no result"))
    }
}

/** Delivers on the main thread; the subscription joins the caller's task list. */
fun <T> Observable<T>.bind(cancel: ICancel, onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
    cancel.joinDisposable(
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onNext(it) }, { onError(it) })
    )
}

/** Lowercase hex md5 of the UTF-8 bytes. */
fun String.md5(): String = MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8))
    .joinToString("") { "%02x".format(it) }

fun dp2px(dp: Int): Int = (dp * MyApp.appContext.resources.displayMetrics.density + 0.5f).toInt()

/** Millis of a date string in the given pattern; 0 when it is null or does not parse. */
fun toTimeMiles(time: String?, pattern: String): Long = try {
    SimpleDateFormat(pattern, Locale.CHINA).parse(time ?: "")?.time ?: 0L
} catch (e: Exception) {
    0L
}

/** "yyyy-MM-dd HH:mm" of the millis; "" for 0 or less. */
fun getTimeStr(miles: Long): String =
    if (miles <= 0) "" else SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(miles))

private fun extOf(path: String) = path.substringBefore('?').substringAfterLast('.', "").lowercase(Locale.ROOT)

fun isPic(path: String): Boolean = extOf(path) in setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")

fun isVideo(path: String): Boolean = extOf(path) in setOf("mp4", "m3u8", "flv", "mov", "avi", "3gp", "mkv")
