// Stand-in for the LoopingViewPager library's adapter (not served by any registry): with
// isInfinite and more than one item it adds a boundary page at each end (count = n + 2; adapter
// position p shows list item (p - 1 + n) % n), so LoopingViewPager can wrap from last to first.
package com.asksira.loopingviewpager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

abstract class LoopingPagerAdapter<T>(
    protected val context: Context,
    protected var itemList: List<T>?,
    protected val isInfinite: Boolean
) : PagerAdapter() {

    abstract fun inflateView(viewType: Int, container: ViewGroup, listPosition: Int): View

    abstract fun bindView(convertView: View, listPosition: Int, viewType: Int)

    open fun getItemViewType(listPosition: Int): Int = 0

    /** Number of list items (without boundary pages). */
    internal val listCount: Int
        get() = itemList?.size ?: 0

    /** True when the first and last adapter positions are boundary pages. */
    internal val hasBoundaryPages: Boolean
        get() = isInfinite && listCount > 1

    /** The list position an adapter position shows. */
    internal fun toListPosition(position: Int): Int {
        val n = listCount
        return if (hasBoundaryPages) (position - 1 + n) % n else position
    }

    override fun getCount(): Int = if (hasBoundaryPages) listCount + 2 else listCount

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val listPosition = toListPosition(position)
        val viewType = getItemViewType(listPosition)
        val view = inflateView(viewType, container, listPosition)
        bindView(view, listPosition, viewType)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /** Pages are rebuilt on notifyDataSetChanged, so changed items are shown. */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
