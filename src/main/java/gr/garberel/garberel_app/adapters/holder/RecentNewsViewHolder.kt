/*
 * Binds a PostItem into a recent-news row and, on tap, fetches the full post by the item's url
 * through SyncPost before opening it. bind stores the item that onClick later reads, so bind must
 * run before any click on the row.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.extensions.loadCategoryName
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.utils.ImageLoadingUtil

class RecentNewsViewHolder(private val view: View) : RecyclerView.ViewHolder(view),
    View.OnClickListener {

    /**
     * Set by bind; a click before the first bind would read it uninitialised.
     */
    private lateinit var item: PostItem

    init {
        // The whole row is the click target and is routed to onClick below.
        view.setOnClickListener(this)
    }


    fun bind(item: PostItem) {

        // Kept so onClick knows which post is bound to this recycled row.
        this.item = item
        // Load tag
        itemView.findViewById<TextView>(R.id.tvItemTag).loadCategoryName(item)

        // Load title
        itemView.findViewById<TextView>(R.id.tvItemTitle).setHtml(item.title)

        // Load date/lead
        item.lead?.let { itemView.findViewById<TextView>(R.id.tvItemDate).setHtml(it) }

        // Load background image
        ImageLoadingUtil.load(view.context, item, itemView.findViewById(R.id.ivItemBg))
    }

    override fun onClick(v: View) {
        SyncPost.getPostById(view.context,item.url, object :
        ResultListener<PostItem> {
            override fun onResult(value: PostItem?) {
               // A null result opens no screen.
               value?.let {
                   view.openPostActivityNew(view.context, it)
               }
            }
        })
    }

}
