/*
 * Binds a post to a recent-news row and opens the full post when the row is tapped. bind sets tag,
 * lead and title, and puts the author in the tag slot for posts whose categoryName is the opinion
 * category. It then loads the first image URL, if any, into the background. onClick fetches the
 * post by URL through SyncPost and opens it only when the result is non-null.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.utils.ImageLoadingUtil

class RecentHomeNewsViewHolder(
    private val view: View,
    private val viewType: Int
) : RecyclerView.ViewHolder(view),
    View.OnClickListener {
    private lateinit var item: PostItem

    init {
        view.setOnClickListener(this)
    }

    fun bind(item: PostItem) {
        this.item = item
        // hypertitle and lead are written only when non-null, so a null leaves the view's current
        // text in place.
        item.hypertitle?.let {
            view.findViewById<TextView>(R.id.tvItemTag).setHtml(it)
        }
        item.lead?.let {
            view.findViewById<TextView>(R.id.tvItemDate).setHtml(it)
        }
        view.findViewById<TextView>(R.id.tvItemTitle).setHtml(item.title)
        // Opinion posts show the author in the tag slot
        if (item.categoryName != "LIVE") {
            if (item.categoryName == "Απόψεις") {
                view.findViewById<TextView>(R.id.tvItemTag).setHtml(item.author)
            }
        }
        // A post without images loads none.
        ImageLoadingUtil.load(
            item.nx_images?.firstOrNull()?.file_url,
            view.findViewById<ImageView>(R.id.ivItemBg),
            false
        )
    }

    override fun onClick(v: View) {
        SyncPost.getPostById(view.context, item.url, object : ResultListener<PostItem> {
            override fun onResult(post: PostItem?) {
                post?.let {
                    view.openPostActivityNew(view.context, it)
                }
            }
        })
    }
}
