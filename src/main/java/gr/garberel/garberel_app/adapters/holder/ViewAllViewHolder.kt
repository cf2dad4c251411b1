/*
 * Binds a PostItem into a view-all list row with an image, category, title, date or lead, and a
 * bookmark toggle. The row and the bookmark icon share onClick, which tells them apart by view
 * identity. A row tap goes to the OpenPostListener passed in, and a bookmark tap calls bookmark
 * for the bound item. bind must run before either tap, since onClick reads the item that bind
 * stores.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.extensions.bookmark
import gr.garberel.garberel_app.extensions.getPostIdFromUrl
import gr.garberel.garberel_app.extensions.setBookmarkIcon
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.interfaces.OpenPostListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.utils.ImageLoadingUtil

class ViewAllViewHolder(private val view: View, private val listener: OpenPostListener) :
    RecyclerView.ViewHolder(view), View.OnClickListener {

    private lateinit var item: PostItem

    init {
        view.findViewById<ConstraintLayout>(R.id.itemParent).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivBookmark).setOnClickListener(this)
    }

    fun bind(item: PostItem) {
        this.item = item

        //Load image
        if (item.nx_images.isNullOrEmpty()) {
            itemView.findViewById<ImageView>(R.id.ivItemBg).visibility = View.GONE
        } else {
            // Only the first image's file_url decides visibility; a null or empty url hides the
            // image even when later images exist.
            if (item.nx_images!![0].file_url.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.ivItemBg).visibility = View.GONE
            } else {
                ImageLoadingUtil.load(itemView.context, item, itemView.findViewById(R.id.ivItemBg))
                // Visibility is set in every branch because the holder is recycled and may still
                // be hidden from an earlier item.
                itemView.findViewById<ImageView>(R.id.ivItemBg).visibility = View.VISIBLE
            }
        }

        //Load category
        item.hypertitle.orEmpty().let { hypertitle ->
            itemView.findViewById<TextView>(R.id.tvItemTag).setHtml(hypertitle)
        }

        //Load title
        if (!item.title.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.tvItemTitle).setHtml(item.title)
        }

        //Load date/lead
        if (item.date.isNullOrEmpty()) {
            if (!item.lead.isNullOrEmpty()) {
                // With no date, the lead fills the date field; with neither, the field is not
                // touched.
                itemView.findViewById<TextView>(R.id.tvItemDate).text = item.lead
            }
        } else {
            itemView.findViewById<TextView>(R.id.tvItemDate).text = item.date
        }

        //Load bookmark icon
        itemView.findViewById<ImageView>(R.id.ivBookmark)
            .setBookmarkIcon(item.url.getPostIdFromUrl().toInt())


    }

    override fun onClick(v: View) {
        // findViewById returns the view itself when its own id matches, so each test holds only
        // for the view that was tapped.
        when {
            (v == v.findViewById<ConstraintLayout>(R.id.itemParent)) -> {
                listener.openPost(v, item)
            }
            (v == v.findViewById<ImageView>(R.id.ivBookmark)) -> {

                // Here v.findViewById(R.id.ivBookmark) is v itself, passed as the icon argument.
                v.bookmark(v.context, item, v.findViewById(R.id.ivBookmark))
            }
        }
    }
}
