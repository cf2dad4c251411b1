/*
 * Supplies the pages of a looping view pager from a list of post items, using one of four layouts
 * chosen by pagerType. inflateView inflates the page and attaches its click handlers for the given
 * list position, while bindView fills in the title, tag and date text and loads the first image.
 * The same list is passed to the base adapter's constructor, and setData and removeAllItems change
 * it in place and then call notifyDataSetChanged. Clicking a card fetches the full post by URL
 * through SyncPost and opens it. On opinion pages, clicking the image opens the author screen only
 * when a stored user matches the author name.
 */
package gr.garberel.garberel_app.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.asksira.loopingviewpager.LoopingPagerAdapter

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

import java.util.Locale

class SpecialInfiniteHomeNewsAdapter(
    private var postItems: ArrayList<PostItem>,
    context: Context,
    private var pagerType: Int,
    isInfinite: Boolean
) : LoopingPagerAdapter<PostItem>(context, postItems, isInfinite) {
    /**
     * Holds the view from the most recent inflateView call, and bindView writes into this field.
     */
    private lateinit var view: View

    override fun inflateView(viewType: Int, container: ViewGroup, listPosition: Int): View {
        // pagerType picks the layout: 1 is opinion, 2 is sketch, 3 is video and 4 is photography.
        // Any other value keeps the view inflated last.
        view = when (pagerType) {
            2 -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.adapter_sketch_item, container, false)
            }
            1 -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.adapter_opinion_post_item, container, false)
            }
            4 -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.adapter_photography_item, container, false)
            }
            3 -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.adapter_video_item, container, false)

            }
            else -> {
                view
            }
        }
        // Listeners are attached once at inflation and capture listPosition, so a click always
        // acts on the post at the position the page was inflated for.
        initListener(view, listPosition)
        return view
    }

    /**
     * Appends to the list rather than replacing it, so 5 items plus 3 new ones gives 8 pages after
     * the notify.
     */
    fun setData(postItems: ArrayList<PostItem>) {
        this.postItems.addAll(postItems)
        notifyDataSetChanged()
    }

    private fun initLayout(view: View, position: Int) {
        view.findViewById<TextView>(R.id.tvItemTitle).setHtml(postItems[position].title)
        view.findViewById<TextView>(R.id.tvItemTag).text = postItems[position].hypertitle
        view.findViewById<TextView>(R.id.tvItemDate).text = postItems[position].hypertitle
        // Sketch pages hide the date. Photography pages force the tag visible and replace its
        // hypertitle text with the lead.
        when (pagerType) {
            2 -> {
                view.findViewById<TextView>(R.id.tvItemDate).visibility=View.GONE
            }
            4-> {
                view.findViewById<TextView>(R.id.tvItemTag).visibility=View.VISIBLE
                view.findViewById<TextView>(R.id.tvItemTag).text = postItems[position].lead
            }
           }
        view.findViewById<View>(R.id.itemDivider).visibility=View.GONE
        // Always loads the first entry of nx_images, so each post is expected to carry at least
        // one image.
        ImageLoadingUtil.load(
            postItems[position].nx_images[0].file_url,
            view.findViewById<ImageView>(R.id.ivItemBg),false
        )
    }

    private fun initListener(view: View, position: Int) {
        // Only opinion pages (type 1) get the image click that leads to the author screen.
        if (pagerType == 1) {
            view.findViewById<ImageView>(R.id.ivItemBg).setOnClickListener {
                val intent =
                    Intent(view.context, AuthorActivity::class.java)
                intent.putExtra(
                    "categoryFeatures",
                    CategoryType.RECENT.ordinal
                )
                var isAuth = false
                val author : String?
                if (postItems[position].author.isNullOrEmpty()) {
                    author = postItems[position].hypertitle!!
                } else {
                    author = postItems[position].author!!
                }
                intent.putExtra("categoryName", author)
                // The author page opens only if a known user matches the name
                for (user in InMemory.getUsers(view.context)) {
                    // The stored name is upper-cased, passed through GeneralUtil.setAllCaps and
                    // compared exactly with the author. If several users match, the last one's URL
                    // extra wins.
                    if (GeneralUtil.setAllCaps(user.name.uppercase(Locale.getDefault())) == author) {
                        isAuth = true
                        // Strips a fixed prefix from the user's url so that only the remaining
                        // part is passed to the activity.
                        intent.putExtra("newspapaerUrl", user.url.replace("https://www.newspaper.example/author/",""))
                    }
                }
                if (isAuth) {
                    view.context.startActivity(intent)
                }
            }
        }
        // Every page type gets this card click. The post is fetched asynchronously, and nothing
        // opens if the result is null.
        view.findViewById<CardView>(R.id.featuredParent).setOnClickListener {
            SyncPost.getPostById(
                view.context,
                postItems[position].url,
                object : ResultListener<PostItem?> {
                    override fun onResult(value: PostItem?) {
                        if (value != null)
                            view.openPostActivityNew(view.context, value)
                    }
                })
        }
    }

    /**
     * Sets up the same fields and visibility rules as initLayout, for listPosition.
     */
    override fun bindView(convertView: View, listPosition: Int, viewType: Int) {
        view.findViewById<TextView>(R.id.tvItemTitle).setHtml(postItems[listPosition].title)
        view.findViewById<TextView>(R.id.tvItemTag).text = postItems[listPosition].hypertitle
        view.findViewById<TextView>(R.id.tvItemDate).text = postItems[listPosition].hypertitle
        when (pagerType) {
            2 -> {
                view.findViewById<TextView>(R.id.tvItemDate).visibility=View.GONE
            }
            4-> {
                view.findViewById<TextView>(R.id.tvItemTag).visibility=View.VISIBLE
                view.findViewById<TextView>(R.id.tvItemTag).text = postItems[listPosition].lead
            }
        }
        view.findViewById<View>(R.id.itemDivider).visibility=View.GONE
        ImageLoadingUtil.load(
            postItems[listPosition].nx_images[0].file_url,
            view.findViewById<ImageView>(R.id.ivItemBg),false
        )
    }
    fun removeAllItems() {
        // Empties the list in place, so the list object given to the constructor is emptied too.
        postItems.removeAll { true }
        notifyDataSetChanged()
    }

    /**
     * Only detaches the page view from the container and does no other cleanup.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }


}
