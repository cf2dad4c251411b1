/*
 * Builds the home news feed, choosing each row's layout from the post's category and its position.
 * getItemViewType maps a row to a code, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills post holders with their item while the ad holder binds without one.
 * setData and removeAllItems change the owned list in place.
 */
package gr.garberel.garberel_app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.adapters.holder.AdsViewHolder
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.holder.RecentHomeNewsViewHolder
import gr.garberel.garberel_app.network.dto.PostItem

class RecentHomeNewsAdapter(private var items: ArrayList<PostItem>, private var type: Int = 1) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Category is checked before position, so a "LIVE" post at position 9 gets 50, not the ad
     * slot. Otherwise positions 5, 6, 10, 13 and 14 get the small layout (5), position 9 gets 99,
     * and every other row gets 1; for example, a plain post at position 7 gives 1.
     */
    override fun getItemViewType(position: Int): Int {

        return if (items[position].categoryName == "LIVE"){
            50
        }else if(items[position].categoryName == "Απόψεις"){
            51
        }else if(position==5 || position==6){
            5
        }else if (position==9){
            99
        }
        else if (position==10 || position==13 || position==14){
            5
        }else {
            1
        }

    }

    /**
     * Each post holder is given the view type so it knows which layout it holds; type 1 and any
     * code not matched below fall to the main post layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        var view: View
        when (viewType) {
            5 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_view_small_home_item, parent, false)
                holder = RecentHomeNewsViewHolder(view, viewType)
            }
            6 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_editors_pick_item, parent, false)
                holder = RecentHomeNewsViewHolder(view, viewType)
            }
            50 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_main_live_post_item, parent, false)
                holder = RecentHomeNewsViewHolder(view, viewType)
            }
            51 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_home_opinion_post_item, parent, false)
                holder = RecentHomeNewsViewHolder(view, viewType)
            }
            99 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_native_ad_item, parent, false)
                holder = AdsViewHolder(view,1)
            }
            else -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_main_post_item, parent, false)
                holder = RecentHomeNewsViewHolder(view, viewType)
            }
        }
        return holder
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
}
