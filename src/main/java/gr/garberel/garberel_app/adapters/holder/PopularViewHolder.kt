/*
 * Binds a post to a numbered row in a popular-posts list and forwards row taps to OpenPostListener
 * with the bound post. The number comes from the adapter position and the tag from hypertitle. The
 * date slot shows date when present and lead otherwise.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.interfaces.OpenPostListener
import gr.garberel.garberel_app.network.dto.PostItem

class PopularViewHolder(
    private val view: View,
    private val listener: OpenPostListener
) : RecyclerView.ViewHolder(view),
    View.OnClickListener {
    private lateinit var item: PostItem

    init {
        view.findViewById<ConstraintLayout>(R.id.itemParent).setOnClickListener(this)
    }

    fun bind(item: PostItem, position: Int) {
        this.item = item
        // position is zero-based, so the first row shows 1.
        view.findViewById<TextView>(R.id.ivItemNo).text = (position + 1).toString()
        item.hypertitle.orEmpty().let {
            view.findViewById<TextView>(R.id.tvItemTag).setHtml(it)
        }
        if (!item.title.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.tvItemTitle).setHtml(item.title)
        }
        // date takes priority over lead. Both are set as plain text, unlike the setHtml calls
        // above.
        if (item.date.isNullOrEmpty()) {
            if (!item.lead.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.tvItemDate).text = item.lead
            }
        } else {
            view.findViewById<TextView>(R.id.tvItemDate).text = item.date
        }
    }

    override fun onClick(v: View) {
        // findViewById matches the view itself, so this is true for taps on itemParent, the only
        // view this holder listens to.
        if (v == v.findViewById<ConstraintLayout>(R.id.itemParent)) {
            listener.openPost(v, item)
        }
    }
}
