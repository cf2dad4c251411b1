/*
 * Binds a PostItem into a card row and opens the full post when the card, image or tag is tapped.
 * bind must run before any click, since it stores the item that onClick later reads for its url. A
 * click passes that url to SyncPost.getPostById with a ResultListener. When the listener receives
 * a non-null PostItem, it opens that post through openPostActivityNew. A null result is dropped
 * without feedback.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.utils.ImageLoadingUtil

class AuthorNewsViewHolder(private val view: View) : RecyclerView.ViewHolder(view),
    View.OnClickListener {

    /**
     * Set only in bind. Reading it in onClick before the first bind would throw, because it is
     * lateinit.
     */
    private lateinit var item: PostItem

    /**
     * Registers the three views once per holder. Recycled rows keep the listener and only change
     * item in bind.
     */
    init {
        view.findViewById<CardView>(R.id.featuredParent).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvItemTag).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivItemBg).setOnClickListener(this)
    }

    /**
     * Chooses the tag text, sets the title and decides whether the image area is shown.
     */
    fun bind(item: PostItem) {
        this.item = item

        // A null or empty author falls back to hypertitle, which must then be non-null because of
        // the !! operator. For example, author "" with hypertitle "X" shows "X".
        if( item.author == null || item.author.isEmpty() ){
            // Tag
            view.findViewById<TextView>(R.id.tvItemTag).setHtml(item.hypertitle!!)
        }else{
            // Tag
            view.findViewById<TextView>(R.id.tvItemTag).setHtml(item.author)
        }

        // Title
        view.findViewById<TextView>(R.id.tvItemTitle).setHtml(item.title)

        // Background image
        if (item.nx_images.isNullOrEmpty()) {
            // No images at all hides the whole wrapper, not just the ImageView.
            view.findViewById<ConstraintLayout>(R.id.ivItemWrapper).visibility = View.GONE
        } else if (item.nx_images[0].file_url.isNullOrEmpty()) {
            // Only the first image's file_url is checked. A present but empty first url hides the
            // wrapper even if later images have urls.
            view.findViewById<ConstraintLayout>(R.id.ivItemWrapper).visibility = View.GONE
        } else {
            // The wrapper is set back to VISIBLE here because a recycled holder may have hidden it
            // on an earlier bind.
            ImageLoadingUtil.load(view.context, item, view.findViewById<ImageView>(R.id.ivItemBg))
            view.findViewById<ConstraintLayout>(R.id.ivItemWrapper).visibility = View.VISIBLE
        }
    }

    /**
     * Both branches run the same fetch-and-open path. They differ only in which registered view
     * matched.
     */
    override fun onClick(v: View) {

        // The views are plain Views matched against v, which resolves to the same instances
        // registered in init.
        when (v) {
            view.findViewById<CardView>(R.id.featuredParent),
                view.findViewById<ImageView>(R.id.ivItemBg), -> {

                SyncPost.getPostById(view.context,
                    item.url,
                    object : ResultListener<PostItem> {
                        override fun onResult(value: PostItem?) {
                            if (value != null) {
                                view.openPostActivityNew(view.context, value)
                            }

                        }

                    })

            }
            // A tap on the tag opens the post, the same as a tap on the card.
            view.findViewById<TextView>(R.id.tvItemTag) -> {
                SyncPost.getPostById(view.context,
                    item.url,
                    object : ResultListener<PostItem> {
                        override fun onResult(value: PostItem?) {
                            if (value != null) {
                                view.openPostActivityNew(view.context, value)
                            }

                        }

                    })
            }
        }
    }

}
