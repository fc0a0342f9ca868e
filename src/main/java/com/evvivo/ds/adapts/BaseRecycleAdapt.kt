/*
 * Backs a RecyclerView with a List. onCreateViewHolder wraps the row from createItem in a
 * ViewHolder. onBindViewHolder looks up the item, attaches a click listener and passes the item to
 * the subclass's bindView. The click callback set through setItemClick is read when the row is
 * clicked, so it also applies to rows bound before it was set.
 */
package com.evvivo.ds.adapts

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

/**
 *  Desc: 常规  RecyclerView 封装适配器
 */
abstract class BaseRecycleAdapt<T> constructor(protected val listT: List<T>) : RecyclerView.Adapter<BaseRecycleAdapt.ViewHolder>() {

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    protected abstract fun createItem(parent: ViewGroup, viewType: Int): View

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = createItem(parent, viewType)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder:ViewHolder, position: Int ) {
        // If getOrNull returns null, because the position is out of range or the item itself is
        // null, nothing is bound. The row then keeps its earlier content and click listener.
        getItem(position)?.let { item ->
            holder.containerView.setOnClickListener { itemClick?.invoke(position, item) }
            // Exceptions from bindView are printed and swallowed. The row stays partly bound, and
            // the list keeps running.
            try {
                bindView(position, holder, item)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    open fun getItem(position: Int): T? {
        return listT.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return listT.size
    }

    /**
     * While this is null, a click on a row calls nothing. The position passed to it is the one
     * captured when the row was last bound.
     */
    private var itemClick: ((pos: Int, bean: T) -> Unit)? = null

    fun setItemClick(click: (pos: Int, bean: T) -> Unit) {
        this.itemClick = click
    }

    //绑定 布局data
    protected abstract fun bindView(position: Int, holder: LayoutContainer, record: T)
}
