/*
 * Shows categories one row each. Every CategoryViewHolder gets the same click listener, so taps go
 * to the adapter's owner rather than being handled here.
 */
package gr.garberel.garberel_app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.holder.CategoryViewHolder
import gr.garberel.garberel_app.interfaces.OnCategoryItemClickListener
import gr.garberel.garberel_app.network.dto.Category

class CategoryAdapter(private val items: List<Category>, private val listener: OnCategoryItemClickListener) :
    RecyclerView.Adapter<CategoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // The holder receives the listener at creation, and onBindViewHolder only supplies the
        // category.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_category_item, parent, false)
        return CategoryViewHolder(view, listener)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
