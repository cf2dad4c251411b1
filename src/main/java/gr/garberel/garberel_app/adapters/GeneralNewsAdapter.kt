/*
 * Shows a list of PostItem in a RecyclerView and chooses a layout per position. getItemViewType
 * returns 1 for position 0, 2 for positions 1 and 2, and 3 for the rest. onCreateViewHolder
 * inflates the main, no-excerpt or view-all post layout for those types, each in a
 * GeneralNewsViewHolder, and maps types 99, 999 and 9999 to AdsViewHolder with styles 1 to 3,
 * which bind without item data. setData and removeAllItems change the held list in place and
 * redraw all rows.
 */
package gr.garberel.garberel_app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.adapters.holder.AdsViewHolder
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.holder.GeneralNewsViewHolder
import gr.garberel.garberel_app.network.dto.PostItem

class GeneralNewsAdapter(
    private var items: ArrayList<PostItem>,
    private var type: Int = 1
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_main_post_item, parent, false)
                GeneralNewsViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_main_no_excerpt_post_item, parent, false)
                GeneralNewsViewHolder(view)
            }
            99 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_native_ad_item, parent, false)
                AdsViewHolder(view, 1)
            }
            999 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_native_ad_item_2, parent, false)
                AdsViewHolder(view, 2)
            }
            9999 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_native_ad_item_3, parent, false)
                AdsViewHolder(view, 3)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_view_all_item, parent, false)
                GeneralNewsViewHolder(view)
            }
        }
    }

    override fun getItemCount() = items.size

    fun setData(items: ArrayList<PostItem>) {
        this.items.clear()
        this.items.addAll(items)
        this.notifyDataSetChanged()
    }

    fun removeAllItems() {
        items.removeAll { true }
        notifyDataSetChanged()
    }

    /**
     * Post holders bind items[position], while ad holders take no item, so the list index and
     * adapter position are the same value here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GeneralNewsViewHolder -> {
                holder.bind(items[position])
            }
            is AdsViewHolder -> {
                holder.bind()
            }
        }
    }

    /**
     * Depends only on position. Example: a list of five posts gives types 1, 2, 2, 3, 3.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> {
                1
            }
            1, 2 -> {
                2
            }
            else -> {
                3
            }
        }
    }

}
