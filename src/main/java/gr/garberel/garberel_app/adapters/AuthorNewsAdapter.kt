/*
 * Binds posts to opinion-post rows through AuthorNewsViewHolder. setData and removeAllItems change
 * the list in place and redraw every row.
 */
package gr.garberel.garberel_app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.holder.AuthorNewsViewHolder
import gr.garberel.garberel_app.network.dto.PostItem

/**
 * The posts of one author, one row each.
 */
class AuthorNewsAdapter(private var items: ArrayList<PostItem>, private var type: Int = 1) :
    RecyclerView.Adapter<AuthorNewsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuthorNewsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_opinion_post_item, parent, false)
        return AuthorNewsViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: AuthorNewsViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Replaces the contents of the list given to the constructor in place, so that same list
     * object sees the change.
     */
    fun setData(items: ArrayList<PostItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Empties that same list in place, then redraws.
     */
    fun removeAllItems() {
        items.removeAll { true }
        notifyDataSetChanged()
    }
}
