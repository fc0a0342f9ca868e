/*
 * One fetched page: number, last page, items and total count.
 */
package com.evvivo.ds.beans

open class PageBean<T>(val curPage: Int, val maxPage: Int, val list: ArrayList<T>?, val maxCount: Int = 0)
