/*
 * Binds a bookmarked PostItem into a row with an image, title, date, tag and bookmark icon. A tap
 * on the row fetches the post by its url through SyncPost.getPostById and opens it through
 * openPostActivityNew when the result is non-null. A tap on the bookmark icon passes the bound
 * item to the RemoveBookmarkListener supplied at construction. bind must run first, because both
 * paths read the item stored there.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.extensions.setBookmarkIcon
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.interfaces.RemoveBookmarkListener
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.utils.ImageLoadingUtil

/**
 * mListener is owned by the creator of the holder and receives removal requests for whatever item
 * is bound at click time.
 */
class BookmarkViewHolder(private val view: View, private val mListener: RemoveBookmarkListener) : RecyclerView.ViewHolder(view), View.OnClickListener {

    /**
     * Assigned in bind. If a click arrives before any bind, the lateinit read throws.
     */
    private lateinit var item: PostItem

    /**
     * Only the row parent and the bookmark icon are clickable. The image, title and tag are not
     * registered here.
     */
    init {
        view.findViewById<ConstraintLayout>(R.id.itemParent).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivBookmark).setOnClickListener(this)
    }

    fun bind(item: PostItem) {
        this.item = item

        // Unlike the author card, only the ImageView is hidden or shown, not a wrapper. Only the
        // first image's file_url is checked.
        if (item.nx_images.isNullOrEmpty()) {
            view.findViewById<ImageView>(R.id.ivItemBg).visibility = View.GONE
        } else if (item.nx_images[0].file_url.isNullOrEmpty()) {
            view.findViewById<ImageView>(R.id.ivItemBg).visibility = View.GONE
        } else {
            ImageLoadingUtil.load(view.context, item, view.findViewById<ImageView>(R.id.ivItemBg))
            view.findViewById<ImageView>(R.id.ivItemBg).visibility = View.VISIBLE
        }

        // Title
        view.findViewById<TextView>(R.id.tvItemTitle).setHtml(item.title)
        // Date
        view.findViewById<TextView>(R.id.tvItemDate).text = item.date
        // Tag
        view.findViewById<TextView>(R.id.tvItemTag).text = item.hypertitle

        // true is passed for every row, so each bound row shows the icon in its set state
        // regardless of item contents.
        view.findViewById<ImageView>(R.id.ivBookmark).setBookmarkIcon(true)

    }

    /**
     * Both branches are matched by the instance of the tapped view.
     */
    override fun onClick(v: View) {

        when (v) {
            view.findViewById<ConstraintLayout>(R.id.itemParent) -> {
                SyncPost.getPostById(view.context,item.url,object : ResultListener<PostItem> {
                    override fun onResult(value: PostItem?) {
                        if (value != null) {
                            view.openPostActivityNew(view.context, value)
                        }
                    }

                })
            }
            // The holder does not change the icon or the list itself. Any visual removal depends
            // on mListener.
            view.findViewById<ImageView>(R.id.ivBookmark) -> {
                mListener.removeBookmark(item)
            }
        }
    }

}
