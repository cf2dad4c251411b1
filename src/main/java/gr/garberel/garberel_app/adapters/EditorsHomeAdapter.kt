/*
 * Shows a list of PostItem in a RecyclerView using three layouts picked by position.
 * getItemViewType maps position 0 to type 3 (editors-pick layout), position 2 to type 99 (native
 * ad holder, style 2), and every other position to type 4 (analysis layout). onCreateViewHolder
 * turns those types into holders, and onBindViewHolder binds posts by position. The ad at position
 * 2 binds with no data, so it fills that slot in place of items[2].
 */
package gr.garberel.garberel_app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.adapters.holder.AdsViewHolder
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.holder.RecentHomeNewsViewHolder
import gr.garberel.garberel_app.network.dto.PostItem

class EditorsHomeAdapter(
    private var items: ArrayList<PostItem>,
    private var type: Int = 1
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            99 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_native_ad_item_2, parent, false)
                AdsViewHolder(view, 2)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_editors_pick_item, parent, false)
                RecentHomeNewsViewHolder(view, viewType)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_analysis_pick_item, parent, false)
                RecentHomeNewsViewHolder(view, viewType)
            }
        }
    }

    override fun getItemCount() = items.size

    /**
     * Clears and refills the list the adapter already holds instead of replacing the reference,
     * then redraws every row; getItemCount follows items.size.
     */
    fun setData(items: ArrayList<PostItem>) {
        this.items.clear()
        this.items.addAll(items)
        this.notifyDataSetChanged()
    }

    /**
     * Empties the held list in place, so getItemCount returns 0 and every row is dropped on the
     * redraw.
     */
    fun removeAllItems() {
        items.removeAll { true }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RecentHomeNewsViewHolder -> {
                holder.bind(items[position])
            }
            is AdsViewHolder -> {
                holder.bind()
            }
        }
    }

    /**
     * Depends only on position, never on item content. Example: positions 0, 1, 2, 3 give types 3,
     * 4, 99, 4.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> {
                return 3
            }
            position == 2 -> {
                return 99
            }
            else -> {
                return 4
            }
        }
    }
}
