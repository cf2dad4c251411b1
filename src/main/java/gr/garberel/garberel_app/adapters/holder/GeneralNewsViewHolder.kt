/*
 * Binds a post to a news row and handles two click targets: the bookmark icon and the rest of the
 * row. bind stores the post in item, which onClick reads later. It fills the tag, title and lead
 * text, shows or hides the cover image, and sets the bookmark icon from the post's numeric id.
 * Tapping the bookmark goes through the bookmark extension. Tapping anything else fetches the post
 * by URL and opens it. bind must run before any click, because item is lateinit.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.extensions.bookmark
import gr.garberel.garberel_app.extensions.getPostIdFromUrl
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.extensions.setBookmarkIcon
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.utils.ImageLoadingUtil

class GeneralNewsViewHolder(private val view: View) : RecyclerView.ViewHolder(view),
    View.OnClickListener {
    private lateinit var item: PostItem

    init {
        view.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivBookmark).setOnClickListener(this)
    }

    fun bind(item: PostItem) {
        this.item = item
        item.hypertitle.orEmpty().let {
            view.findViewById<TextView>(R.id.tvItemTag).setHtml(it)
        }
        view.findViewById<TextView>(R.id.tvItemTitle).setHtml(item.title)
        item.lead.orEmpty().let {
            view.findViewById<TextView>(R.id.tvItemDate).setHtml(it)
        }
        // Both visibility states are set explicitly because a reused holder may still show an
        // earlier post's image. The image is hidden when the list is null or empty, or when the
        // first entry has no file_url.
        if (item.nx_images.isNullOrEmpty()) {
            view.findViewById<ImageView>(R.id.ivItemBg).visibility = View.GONE
        } else {
            if (item.nx_images?.get(0)?.file_url.isNullOrEmpty()) {
                view.findViewById<ImageView>(R.id.ivItemBg).visibility = View.GONE
            } else {
                ImageLoadingUtil.load(
                    view.context,
                    item,
                    view.findViewById<ImageView>(R.id.ivItemBg)
                )
                view.findViewById<ImageView>(R.id.ivItemBg).visibility = View.VISIBLE
            }
        }
        // getPostIdFromUrl must return a numeric string here, because toInt throws
        // NumberFormatException otherwise.
        view.findViewById<ImageView>(R.id.ivBookmark).setBookmarkIcon(item.url.getPostIdFromUrl()
            .toInt())
    }

    override fun onClick(v: View) {
        // findViewById also matches the view it is called on, so this is true only when the icon
        // itself was tapped. For the row root it returns the child icon, which is not v.
        if (v == v.findViewById<ImageView>(R.id.ivBookmark)) {
            v.bookmark(
                v.context,
                item,
                v.findViewById<ImageView>(R.id.ivBookmark)
            )
        } else if (v == v) {
            // A null result from the fetch opens nothing.
            SyncPost.getPostById(
                view.context,
                item.url,
                object : ResultListener<PostItem> {
                    override fun onResult(post: PostItem?) {
                        post?.let {
                            view.openPostActivityNew(view.context, it)
                        }
                    }
                })
        }
    }
}
