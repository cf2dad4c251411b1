/*
 * Shows a list of Tag items in a RecyclerView, inflating one hashtag row per tag and handing every
 * row the same click listener so the holder can report taps. setData swaps the whole list and
 * forces a full rebind.
 */
package gr.garberel.garberel_app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.holder.HashTagViewHolder
import gr.garberel.garberel_app.interfaces.OnHashTagClickListener
import gr.garberel.garberel_app.network.dto.Tag

class HashTagAdapter(private var items: ArrayList<Tag>, private var listener: OnHashTagClickListener) : RecyclerView.Adapter<HashTagViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): HashTagViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_hashtag_item, parent, false)
        return HashTagViewHolder(view,listener)
    }

    override fun getItemCount(): Int {
       return items.size
    }

    override fun onBindViewHolder(holder: HashTagViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Keeps the caller's list object itself instead of copying its contents, so later changes to
     * that list appear on the next bind.
     */
    fun setData(items: ArrayList<Tag>) {
        this.items = items
        notifyDataSetChanged()
    }

}
