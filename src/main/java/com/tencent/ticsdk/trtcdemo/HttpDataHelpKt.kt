package com.tencent.ticsdk.trtcdemo

/**
 * Prints to standard output, not the Android log; callable on any receiver.
 */
fun Any.Log(msg: String) {
    println(msg)
}
