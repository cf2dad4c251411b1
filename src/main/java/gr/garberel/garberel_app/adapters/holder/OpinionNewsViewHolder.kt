/*
 * Binds an opinion post to a card and routes taps on three of its views. bind stores the post and
 * shows the author in the tag slot, falling back to hypertitle when author is null or empty. It
 * also fills the title and shows the image wrapper only when the first image has a file URL.
 * Tapping the card fetches the full post through SyncPost and opens it. Tapping the image or the
 * tag builds an AuthorActivity intent, which starts only when a user from InMemory.getUsers has a
 * name matching the shown name.
 */
package gr.garberel.garberel_app.adapters.holder

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.activities.AuthorActivity
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.CategoryType
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.utils.GeneralUtil
import gr.garberel.garberel_app.utils.ImageLoadingUtil

class OpinionNewsViewHolder(private val view: View) : RecyclerView.ViewHolder(view),
    View.OnClickListener {
    private lateinit var item: PostItem

    init {
        view.findViewById<CardView>(R.id.featuredParent).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvItemTag).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivItemBg).setOnClickListener(this)
    }

    fun bind(item: PostItem) {
        this.item = item
        // hypertitle must be non-null whenever author is null or empty, because of the !!
        // assertion.
        if (item.author.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.tvItemTag).setHtml(item.hypertitle!!)
        } else {
            view.findViewById<TextView>(R.id.tvItemTag).setHtml(item.author)
        }
        view.findViewById<TextView>(R.id.tvItemTitle).setHtml(item.title)
        // The whole wrapper is hidden or shown, not just the image. Both states are set because
        // holders are reused.
        if (item.nx_images.isNullOrEmpty()) {
            view.findViewById<ConstraintLayout>(R.id.ivItemWrapper).visibility = View.GONE
        } else {
            if (item.nx_images?.get(0)?.file_url.isNullOrEmpty()) {
                view.findViewById<ConstraintLayout>(R.id.ivItemWrapper).visibility = View.GONE
            } else {
                ImageLoadingUtil.load(
                    view.context,
                    item,
                    view.findViewById<ImageView>(R.id.ivItemBg)
                )
                view.findViewById<ConstraintLayout>(R.id.ivItemWrapper).visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(v: View) {
        // The action depends on which of the card's own views received the click.
        if (v == view.findViewById<CardView>(R.id.featuredParent)) {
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
        } else {
            if (v == view.findViewById<ImageView>(R.id.ivItemBg)) {
                // categoryFeatures carries the RECENT ordinal as an Int, so reordering
                // CategoryType changes the value AuthorActivity receives.
                val intent = Intent(view.context, AuthorActivity::class.java).apply {
                    this.putExtra(
                        "categoryFeatures",
                        CategoryType.RECENT.ordinal
                    )
                    this.putExtra(
                        "categoryName", if (item.author.isNullOrEmpty()) {
                            item.hypertitle!!
                        } else {
                            item.author!!
                        }
                    )
                }
                // proceed stays false unless some user matches, so a tap on a name with no known
                // user does nothing.
                var proceed = false
                view.context.let {
                    // Both sides go through toUpperCase and then setAllCaps, so an author abc and
                    // a user named Abc both become ABC first and then match. toUpperCase uses the
                    // default locale. When several users match, each putExtra overwrites the
                    // previous one, so the last match supplies newspapaerUrl.
                    InMemory.getUsers(it).forEach { user ->
                        if (GeneralUtil.setAllCaps((if (item.author.isNullOrEmpty()) item.hypertitle!! else item.author).toUpperCase())
                                == GeneralUtil.setAllCaps(user.name.toUpperCase())
                        ) {
                            // The fixed author-page prefix is removed, so only the rest of the
                            // user's URL is passed on.
                            intent.putExtra(
                                "newspapaerUrl",
                                user.url.replace("https://www.newspaper.example/author/", "")
                            )
                            proceed = true
                        }
                    }
                }
                if (proceed) {
                    view.context.startActivity(intent)
                }
            } else {
                // This branch repeats the image branch's intent building and user matching, so the
                // two must be edited together to stay consistent.
                if (v == view.findViewById<TextView>(R.id.tvItemTag)) {
                    val intent = Intent(view.context, AuthorActivity::class.java).apply {
                        this.putExtra(
                            "categoryFeatures",
                            CategoryType.RECENT.ordinal
                        )
                        this.putExtra(
                            "categoryName", if (item.author.isNullOrEmpty()) {
                                item.hypertitle!!
                            } else {
                                item.author!!
                            }
                        )
                    }
                    var proceed = false
                    view.context.let {
                        InMemory.getUsers(it).forEach { user ->
                            if (GeneralUtil.setAllCaps((if (item.author.isNullOrEmpty()) item.hypertitle!! else item.author).toUpperCase())
                                    == GeneralUtil.setAllCaps(user.name.toUpperCase())
                            ) {
                                intent.putExtra(
                                    "newspapaerUrl",
                                    user.url.replace("https://www.newspaper.example/author/", "")
                                )
                                proceed = true
                            }
                        }
                    }
                    if (proceed) {
                        view.context.startActivity(intent)
                    }
                }
            }
        }
    }
}
