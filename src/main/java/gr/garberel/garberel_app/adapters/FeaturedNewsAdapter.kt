/*
 * Backs a ViewPager of featured posts. instantiateItem inflates a page, fills its category, title,
 * date, image and bookmark icon from the post at that position, wires its listeners and adds it to
 * the container; destroyItem removes it again. Tapping a page fetches the full post through
 * SyncPost.getPostById using the post's url, and opens it when a non-null post comes back. Tapping
 * the bookmark icon passes the post to bookmark and then calls notifyDataSetChanged. Because
 * getItemPosition returns POSITION_NONE, every notifyDataSetChanged makes the pager rebuild its
 * pages.
 */
package gr.garberel.garberel_app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.extensions.bookmark
import gr.garberel.garberel_app.extensions.getCalendarDate
import gr.garberel.garberel_app.extensions.getDateFromString
import gr.garberel.garberel_app.extensions.getPostIdFromUrl
import gr.garberel.garberel_app.extensions.loadCategoryName
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.extensions.setBookmarkIcon
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.utils.ImageLoadingUtil
import java.util.Date

class FeaturedNewsAdapter(
    private var postItems: ArrayList<PostItem>,
    private var context: Context
) : PagerAdapter() {
    /**
     * Last page inflated; it is overwritten on each instantiateItem, while initLayout and
     * initListener use the page passed to them.
     */
    private lateinit var view: View

    override fun getCount(): Int {
        return postItems.size
    }

    /**
     * Each page is returned from instantiateItem as its own key object, so a reference comparison
     * identifies it.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        this.view = LayoutInflater.from(context)
            .inflate(R.layout.adapter_featured_news_item, container, false)
        initLayout(this.view, position)
        initListener(this.view, position)
        // Inserts the page at child index 0; the pager tracks pages by the returned key, not by
        // child order.
        container.addView(this.view, 0)
        return this.view
    }

    /**
     * Appends to the current list rather than clearing it first, so posts build up across calls
     * until removeAllItems is used.
     */
    fun setData(postItems: ArrayList<PostItem>) {
        this.postItems.addAll(postItems)
        notifyDataSetChanged()
    }

    private fun initLayout(view: View, pos: Int) {
        view.findViewById<TextView>(R.id.tvTag).loadCategoryName(postItems[pos])
        view.findViewById<TextView>(R.id.tvItemTitle).setHtml(postItems[pos].title)
        val todaysDate = Date()
        // Parses the post's date string through an extension called on a fresh Date; when that
        // yields null, the date text is set to null.
        val postDate = todaysDate.getDateFromString(postItems[pos].date)
        view.findViewById<TextView>(R.id.tvItemDate).text =
            postDate?.getCalendarDate()
        ImageLoadingUtil.load(view.context, postItems[pos], view.findViewById<ImageView>(R.id.ivItemBg))
        // Bookmark state is keyed by the numeric post id taken from the url; parseInt throws
        // NumberFormatException when that id is not a valid integer.
        view.findViewById<ImageView>(R.id.ivBookmark)
            .setBookmarkIcon(Integer.parseInt(postItems[pos].url.getPostIdFromUrl()))
    }

    private fun initListener(view: View, pos: Int) {
        view.findViewById<CardView>(R.id.featuredParent).setOnClickListener(View.OnClickListener {
            // The listener captures pos, so a page always opens the post it was built for; a null
            // result from the fetch opens nothing.
            SyncPost.getPostById(view.context, postItems[pos].url, object : ResultListener<PostItem?> {
                override fun onResult(value: PostItem?) {
                    if (value != null) {
                        view.openPostActivityNew(view.context, value)
                    }
                }
            })
           })
        view.findViewById<ImageView>(R.id.ivBookmark)
            .setOnClickListener(View.OnClickListener {
                if (it != null && it.context != null) { val bookmarkIcon = view.findViewById<ImageView>(R.id.ivBookmark)
                    view.bookmark(view.context, postItems[pos], bookmarkIcon)
                    // Rebuilds every page through POSITION_NONE, so each bookmark icon is set
                    // again from the current bookmark state.
                    notifyDataSetChanged();
                }

            })
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    fun removeAllItems() {
        postItems.removeAll { true }
        notifyDataSetChanged()
    }

    /**
     * Pages are rebuilt on notifyDataSetChanged, so new items are shown.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}
