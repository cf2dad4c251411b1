/*
 * Pages a ViewPager through PostItem cards whose layout depends on pagerType: 1 inflates the
 * opinion layout, 2 the sketch layout, 3 the video layout and 4 the photography layout. Each page
 * shows the title as HTML, the hypertitle and the first image, and some types adjust the tag and
 * date fields. Tapping a card looks the post up by url through SyncPost and opens the returned
 * post. setData appends to the list and removeAllItems clears it, and each calls
 * notifyDataSetChanged.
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
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.utils.ImageLoadingUtil

class SpecialHomeNewsAdapter(
        private var postItems: ArrayList<PostItem>,
        private var context: Context,
        private var pagerType: Int
) :
        PagerAdapter() {

    /**
     * Overwritten by each instantiateItem; initLayout and initListener receive it as a parameter,
     * so each page keeps its own reference.
     */
    private lateinit var view: View

    override fun getCount(): Int {
        return postItems.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Each branch assigns the shared view field, which the calls below then fill, wire up and
        // attach at child index 0.
        when {
            pagerType == 2 -> {
                view = LayoutInflater.from(context).inflate(
                        R.layout.adapter_sketch_item,
                        container,
                        false
                )
            }
            pagerType == 1 -> {
                view = LayoutInflater.from(context).inflate(
                        R.layout.adapter_opinion_post_item,
                        container,
                        false
                )
            }
            pagerType == 4 -> {
                view = LayoutInflater.from(context).inflate(
                        R.layout.adapter_photography_item,
                        container,
                        false
                )
            }
            pagerType == 3 -> {
                view = LayoutInflater.from(context).inflate(
                        R.layout.adapter_video_item,
                        container,
                        false
                )
            }
        }
        initLayout(view, position)
        initListener(view, position)
        container.addView(view, 0)
        return view
    }

    /**
     * Adds to the end of the constructor's ArrayList instead of replacing it, so the caller's list
     * changes as well.
     */
    fun setData(postItems: ArrayList<PostItem>) {
        this.postItems.addAll(postItems)
        notifyDataSetChanged()
    }

    private fun initLayout(view: View, position: Int) {
        val tvTitle = view.findViewById<TextView>(R.id.tvItemTitle)
        tvTitle.setHtml(postItems[position].title)
        // Tag and date both start with the hypertitle; the branches below hide or overwrite one of
        // them.
        view.findViewById<TextView>(R.id.tvItemTag).text = postItems[position].hypertitle
        val tvDate = view.findViewById<TextView>(R.id.tvItemDate)
        tvDate.text = postItems[position].hypertitle
        // For example, type 2 hides the date and keeps the hypertitle in the tag. Type 4 shows the
        // tag with the lead instead, leaving the hypertitle only in the date. Types 1 and 3 show
        // the hypertitle in both.
        if (pagerType == 2) {
            view.findViewById<TextView>(R.id.tvItemDate).visibility = View.GONE
        } else if (pagerType == 4) {
            view.findViewById<TextView>(R.id.tvItemTag).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvItemTag).text = postItems[position].lead
        }
        // The divider is hidden on every layout type. Every inflated layout therefore needs
        // itemDivider, tvItemTag and tvItemDate, or these lookups return null and the calls on
        // them throw.
        view.findViewById<View>(R.id.itemDivider).visibility = View.GONE
        val background = view.findViewById<ImageView>(R.id.ivItemBg)
        // The first image must exist, or this line throws.
        ImageLoadingUtil.load(postItems[position].nx_images[0].file_url, background, false)
    }

    /**
     * The click reads postItems[position] when tapped, using the position captured when the page
     * was built.
     */
    private fun initListener(view: View, position: Int) {
        val featuredParent = view.findViewById<CardView>(R.id.featuredParent)
        featuredParent.setOnClickListener {
            // The lookup result arrives through the listener, and a null value leaves the current
            // screen unchanged.
            SyncPost.getPostById(view.context, postItems[position].url, object : ResultListener<PostItem> {
                override fun onResult(value: PostItem?) {
                    value?.let {
                        view.openPostActivityNew(view.context, it)
                    }
                }
            })
        }
    }

    fun removeAllItems() {
        // The always-true predicate empties the list in place, and notifyDataSetChanged then
        // reports a count of zero.
        postItems.removeAll { true }
        notifyDataSetChanged()
    }

    /**
     * Removes the view that instantiateItem returned as this page's key.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View?)
    }
}
