/*
 * Gathers PageBean pages into one list. A page numbered 1 or lower clears the list first, so a
 * refresh replaces the items instead of appending. The next page number and the fixed size "20"
 * are returned as strings for request maps.
 */
package com.evvivo.ds.beans

class PageContainer<T> {
    val list = ArrayList<T>()
    var currentPage = 0
    var maxPage = 0
    var maxCount = 0

    fun addPager(page: PageBean<T>) {
        if (page.curPage <= 1) list.clear()
        currentPage = page.curPage
        maxPage = page.maxPage
        maxCount = page.maxCount
        page.list?.let { list.addAll(it) }
    }

    fun hasNextPage(): Boolean {
        return currentPage < maxPage
    }

    fun getNextPage(): String {
        return (currentPage + 1).toString()
    }

    fun firstPage(): String {
        return "1"
    }

    fun maxSize(): Int {
        return maxCount
    }

    fun pageCount(): String {
        return "20"
    }

}
