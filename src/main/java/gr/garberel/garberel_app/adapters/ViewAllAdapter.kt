/*
 * Every row in one adapter has the same view type, fixed at construction. onCreateViewHolder
 * therefore always builds one kind of holder, and onBindViewHolder dispatches on that holder's
 * class. setData swaps in a new list and redraws all rows.
 */
package gr.garberel.garberel_app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.holder.PopularViewHolder
import gr.garberel.garberel_app.adapters.holder.RoiViewHolder
import gr.garberel.garberel_app.adapters.holder.ViewAllViewHolder
import gr.garberel.garberel_app.interfaces.OpenPostListener
import gr.garberel.garberel_app.network.dto.PostItem

/**
 * Rows of a full list; type chooses the row for every item: TYPE_ROI the news feed, TYPE_POPULAR
 * a ranked list, TYPE_RELATED a post page's related card, anything else a row with a bookmark
 * toggle. Taps go to listener.
 */
class ViewAllAdapter(
    private var items: List<PostItem>,
    private val listener: OpenPostListener,
    private val type: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returning the constructor's type for every position makes the when below choose one layout
     * for the whole list. Example: TYPE_POPULAR builds only PopularViewHolder rows.
     */
    override fun getItemViewType(position: Int) = type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_ROI -> RoiViewHolder(inflater.inflate(R.layout.adapter_roi_item, parent, false), listener)
            TYPE_POPULAR -> PopularViewHolder(inflater.inflate(R.layout.adapter_popular_item, parent, false), listener)
            // TYPE_RELATED reuses ViewAllViewHolder with a different layout, so it binds like a
            // plain row.
            TYPE_RELATED -> ViewAllViewHolder(inflater.inflate(R.layout.adapter_related_item, parent, false), listener)
            else -> ViewAllViewHolder(inflater.inflate(R.layout.adapter_view_all_item, parent, false), listener)
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // PopularViewHolder also gets the 0-based position. A holder of any other class is left
        // unbound.
        when (holder) {
            is RoiViewHolder -> holder.bind(items[position])
            is PopularViewHolder -> holder.bind(items[position], position)
            is ViewAllViewHolder -> holder.bind(items[position])
        }
    }

    /**
     * Keeps a copy, so the caller may go on changing its list.
     */
    fun setData(items: List<PostItem>) {
        this.items = ArrayList(items)
        notifyDataSetChanged()
    }

    companion object {
        /**
         * The values must stay distinct, since getItemViewType passes them to onCreateViewHolder.
         * Any other number gets the plain row.
         */
        const val TYPE_ITEM = 1
        const val TYPE_ROI = 2
        const val TYPE_POPULAR = 3
        const val TYPE_RELATED = 4
    }
}
