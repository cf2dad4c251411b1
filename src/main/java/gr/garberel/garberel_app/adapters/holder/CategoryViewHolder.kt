/*
 * Shows a Category's name and post count, and reports taps on the whole row to an
 * OnCategoryItemClickListener with the bound Category.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.interfaces.OnCategoryItemClickListener
import gr.garberel.garberel_app.network.dto.Category

class CategoryViewHolder(
    private val view: View,
    private val listener: OnCategoryItemClickListener
) : RecyclerView.ViewHolder(view), View.OnClickListener {

    private lateinit var item: Category

    /**
     * The whole item view is the click target, so a tap anywhere on the row reports the category.
     */
    init {
        view.setOnClickListener(this)
    }

    fun bind(item: Category) {
        this.item = item
        view.findViewById<TextView>(R.id.tvCategoryName).text = item.name
        // item.count is passed twice: first to pick the plural form, then as the format argument.
        // For example, with count 3 the plural form for 3 is chosen and 3 fills the number.
        view.findViewById<TextView>(R.id.tvCategoryPostsNumber).text = itemView.context.resources
            .getQuantityString(R.plurals.numberOfPosts, item.count, item.count)
    }

    override fun onClick(v: View?) {
        listener.onCategoryItemClick(item)
    }
}
