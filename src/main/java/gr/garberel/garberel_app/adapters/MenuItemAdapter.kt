/*
 * Lists Menu entries as single text rows and turns a tap on a row into an onItemClick callback
 * carrying that row's Menu. The list is fixed at construction, and ViewHolder is an inner class so
 * its click handler can read linkList directly.
 */
package gr.garberel.garberel_app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.network.dto.Menu

class MenuItemAdapter(private val linkList: List<Menu>, private val itemClickListener: OnItemClickListener) :
    RecyclerView.Adapter<MenuItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_link, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val linkItem = linkList[position]
        holder.titleTextView.text = linkItem.itemTitle
    }

    override fun getItemCount(): Int {
        return linkList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
         val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)

        /**
         * The listener is set once, when the holder is created; the position is read at click time
         * because a recycled holder is later bound to other rows.
         */
        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // NO_POSITION occurs while a row is being removed or before layout settles;
                // skipping it avoids indexing linkList with -1.
                if (position != RecyclerView.NO_POSITION) {
                    val linkItem = linkList[position]
                    itemClickListener.onItemClick(linkItem)
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(linkItem: Menu)
    }

    fun OnTextClick(position: Int) {
    }
}
