/*
 * Adapts an ArrayList to a ListView. Count, items and ids come straight from the list, and each
 * item's position serves as its id. Subclasses supply createItem to make a new row and bindView to
 * fill it. The ViewHolder kept in the row's tag links a recycled row back to its holder.
 */
package com.evvivo.ds.adapts

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import kotlinx.android.extensions.LayoutContainer

/**
 *  Desc: 常规  ListView 封装适配器
 */
abstract class BaseListAdapt<T> constructor(private val list: ArrayList<T>) : BaseAdapter() {

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): T {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    protected class ViewHolder(override val containerView: View) : LayoutContainer

    protected abstract fun createItem(parent: ViewGroup): View

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        val holder: ViewHolder
        // A null convertView means there is no row to reuse, so a new one is built and its holder
        // is stored in the tag. Otherwise the existing row and its tagged holder are reused.
        val view: View = if (convertView == null) {
            val conView = createItem(parent)

            holder = ViewHolder(conView)
            conView.tag = holder

            conView
        } else {
            // The cast expects the recycled row to be one this adapter created, since only those
            // carry a ViewHolder tag.
            holder = convertView.tag as ViewHolder
            convertView
        }

        bindView(position, holder, item)

        return view
    }

    //绑定 布局data
    protected abstract fun bindView(position: Int, holder: LayoutContainer, record: T)
}
