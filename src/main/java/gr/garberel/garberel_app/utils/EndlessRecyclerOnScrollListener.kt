/*
 * Scroll listener that calls onLoadMore when the last item becomes visible during a downward
 * scroll. It then blocks further calls until the adapter's item count grows beyond the count
 * recorded last time. mLoading starts true, so the first call needs the first items to have
 * arrived.
 */
package gr.garberel.garberel_app.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {
    private var mPreviousTotal = 0
    private var mLoading = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Upward scrolls and horizontal-only scrolls never trigger a load.
        if (dy > 0) {
            val totalItemCount = recyclerView.adapter?.itemCount
            val itemCount = recyclerView.layoutManager!!.itemCount
            // Needs a LinearLayoutManager.
            val lastVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

            // a grown item count means the previous page has arrived
            if (mLoading && totalItemCount != null && totalItemCount > mPreviousTotal) {
                mLoading = false
                mPreviousTotal = totalItemCount
            }

            // Example: 20 items with item 19 visible triggers a load, and no further load happens
            // until the count exceeds 20. If a load adds nothing, the count never grows and
            // loading stops.
            if (!mLoading && lastVisibleItemPosition == (itemCount - 1)) {
                onLoadMore()
                mLoading = true
            }
        }
    }

    abstract fun onLoadMore()
}
