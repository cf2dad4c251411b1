/*
 * Shows a plain news list in which position 5 uses the editors pick layout, position 9 the
 * analysis pick layout and every other row the main post layout. There is only one holder type, so
 * every row binds its PostItem whatever its layout. setData and removeAllItems change the owned
 * list in place and then rebind all rows.
 */
package gr.garberel.garberel_app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.holder.RecentNewsViewHolder
import gr.garberel.garberel_app.network.dto.PostItem

class RecentNewsAdapter(private var items: ArrayList<PostItem>, private var type: Int = 1) : RecyclerView.Adapter<RecentNewsViewHolder>() {

    /**
     * The viewType is not passed on, so RecentNewsViewHolder sees only the inflated view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentNewsViewHolder {
        val holder: RecentNewsViewHolder
        var view: View
        when (viewType) {
            3 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_editors_pick_item, parent, false)
                holder = RecentNewsViewHolder(view)
            }
            4 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_analysis_pick_item, parent, false)
                holder = RecentNewsViewHolder(view)
            }
            else -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_main_post_item, parent, false)
                holder = RecentNewsViewHolder(view)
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

    override fun onBindViewHolder(holder: RecentNewsViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Only the index matters: with fewer than six items every row returns 1, and position 9 needs
     * at least ten items.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position ==5){
            3
        }else if(position ==9){
            4
        }
        else {
            1
        }
    }
}
