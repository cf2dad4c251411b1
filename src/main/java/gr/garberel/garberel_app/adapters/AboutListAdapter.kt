/*
 * Shows a list of strings, one row each, using the small home item layout and binding the text
 * through AboutViewHolder.
 */
package gr.garberel.garberel_app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.holder.AboutViewHolder

/**
 * The list is fixed at construction; no method here replaces it.
 */
class AboutListAdapter(private val items: List<String>) : RecyclerView.Adapter<AboutViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AboutViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_view_small_home_item, parent, false)
        return AboutViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: AboutViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
