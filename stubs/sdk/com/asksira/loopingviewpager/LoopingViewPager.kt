// Stand-in for the LoopingViewPager library's pager (not served by any registry): a ViewPager that,
// for a LoopingPagerAdapter with boundary pages, starts on page 1 and, when paging settles on a
// boundary page, jumps without animation to the real page it mirrors (0 -> n, n + 1 -> 1).
package com.asksira.loopingviewpager

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class LoopingViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var scrollState = SCROLL_STATE_IDLE

    private val dataObserver = object : DataSetObserver() {
        override fun onChanged() {
            // After the list grows past one item, position 0 or n + 1 would be a boundary page.
            val looping = adapter as? LoopingPagerAdapter<*> ?: return
            if (looping.hasBoundaryPages && (currentItem == 0 || currentItem == looping.count - 1)) {
                setCurrentItem(1, false)
            }
        }
    }

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
                if (state == SCROLL_STATE_IDLE) jumpFromBoundary()
            }

            override fun onPageSelected(position: Int) {
                // A jump without animation selects the page with no settling scroll; move off the
                // boundary once the pager has finished its own update.
                if (scrollState == SCROLL_STATE_IDLE) post { jumpFromBoundary() }
            }
        })
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        (this.adapter as? LoopingPagerAdapter<*>)?.unregisterDataSetObserver(dataObserver)
        super.setAdapter(adapter)
        if (adapter is LoopingPagerAdapter<*>) {
            adapter.registerDataSetObserver(dataObserver)
            if (adapter.hasBoundaryPages) setCurrentItem(1, false)
        }
    }

    private fun jumpFromBoundary() {
        val looping = adapter as? LoopingPagerAdapter<*> ?: return
        if (!looping.hasBoundaryPages || scrollState != SCROLL_STATE_IDLE) return
        val n = looping.listCount
        when (currentItem) {
            0 -> setCurrentItem(n, false)
            n + 1 -> setCurrentItem(1, false)
        }
    }
}
