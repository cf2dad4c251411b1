/*
 * Pages a ViewPager through PostItem cards, each inflated from adapter_sketch_item and filled with
 * the post's title as HTML, its hypertitle and its first image. Tapping a card fetches the full
 * post by its url through SyncPost and opens it with openPostActivityNew when a non-null result
 * arrives. setData appends to the list and removeAllItems clears it; both call
 * notifyDataSetChanged, and because getItemPosition returns POSITION_NONE the pager drops and
 * recreates its pages to match the new list.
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

class SketchNewsAdapter(private var postItems: ArrayList<PostItem>, private var context: Context) :
        PagerAdapter() {

    /**
     * Holds only the page instantiated last; each instantiateItem call overwrites it, and the
     * helper methods work on their own view parameter.
     */
    private lateinit var view: View

    override fun getCount(): Int {
        return postItems.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * The inflated view is added at child index 0 and also returned as the page key, which
     * isViewFromObject compares by equality.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        view = LayoutInflater.from(context).inflate(
                R.layout.adapter_sketch_item,
                container,
                false
        )
        initLayout(view, position)
        initListener(view, position)
        container.addView(view, 0)
        return view
    }

    /**
     * Appends rather than replaces, and postItems is the same ArrayList passed to the constructor,
     * so the caller's list grows too.
     */
    fun setData(postItems: ArrayList<PostItem>) {
        this.postItems.addAll(postItems)
        notifyDataSetChanged()
    }

    private fun initLayout(view: View, position: Int) {
        val tvTitle = view.findViewById<TextView>(R.id.tvItemTitle)
        tvTitle.setHtml(postItems[position].title)
        val tvDate = view.findViewById<TextView>(R.id.tvItemDate)
        tvDate.text = postItems[position].hypertitle
        val background = view.findViewById<ImageView>(R.id.ivItemBg)
        // Each post needs at least one image; otherwise the index throws.
        ImageLoadingUtil.load(postItems[position].nx_images[0].file_url, background, false)


    }

    /**
     * position is fixed when the page is built; since every data change recreates pages, the index
     * stays in step with the list.
     */
    private fun initListener(view: View, position: Int) {
        val featuredParent = view.findViewById<CardView>(R.id.featuredParent)
        featuredParent.setOnClickListener {
            SyncPost.getPostById(view.context, postItems[position].url, object : ResultListener<PostItem> {
                // A null result opens nothing.
                override fun onResult(value: PostItem?) {
                    value?.let {
                        view.openPostActivityNew(view.context, it)
                    }
                }
            })
        }
    }

    fun removeAllItems() {
        // The always-true predicate removes every element, emptying the shared list in place.
        postItems.removeAll { true }
        notifyDataSetChanged()
    }

    /**
     * Pages are rebuilt on notifyDataSetChanged, so new items are shown.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    /**
     * Detaches the page view that instantiateItem returned as its key.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View?)
    }
}
