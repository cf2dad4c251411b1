/*
 * Renders opinion posts, or a run of native ad rows, depending on a single type value fixed at
 * construction. Every position reports that same view type, so the whole list uses one layout.
 * Types 99, 999 and 9999 each select their own ad layout and an AdsViewHolder variant 1, 2 or 3;
 * any other value selects the opinion post row. setData and removeAllItems change the owned list
 * in place and then rebind everything.
 */
package gr.garberel.garberel_app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.adapters.holder.AdsViewHolder
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.holder.OpinionNewsViewHolder
import gr.garberel.garberel_app.network.dto.PostItem

class OpinionNewsAdapter(private var items: ArrayList<PostItem>, private var type: Int = 1) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Ignores position, so with the default type of 1 every row falls to the else branch below.
     */
    override fun getItemViewType(position: Int): Int {
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            99-> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_native_ad_item, parent, false)
                AdsViewHolder(view,1)
            }
            999-> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_native_ad_item_2, parent, false)
                AdsViewHolder(view,2)
            }
            9999-> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_native_ad_item_3, parent, false)
                AdsViewHolder(view,3)
            }
            else -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_opinion_post_item, parent, false)
                OpinionNewsViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
       return items.size
    }

    fun setData(items: ArrayList<PostItem>){
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun removeAllItems() {
        items.removeAll { true }
        notifyDataSetChanged()
    }

    /**
     * Ad holders bind without data, so the post at an ad row is never shown, although the item
     * count still follows items.size.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OpinionNewsViewHolder -> {
                holder.bind(items[position])
            }
            is AdsViewHolder -> {
                holder.bind()
            }
        }
    }
}
