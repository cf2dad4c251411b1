/*
 * Builds a paged list from the URL in listUrl. onRefresh clears items and resets page, then
 * loadPage asks SyncPost for the next page and appends whatever comes back. items is the one list
 * both paths share, and ViewAllAdapter.setData copies it after every change. The scroll listener
 * calls loadPage for further pages, and showList stops the refresh spinner and chooses the list or
 * the empty state. A tapped row goes through openPost, which fetches the post again before opening
 * it.
 */
package gr.garberel.garberel_app.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.activities.common.BaseActivity
import gr.garberel.garberel_app.adapters.ViewAllAdapter
import gr.garberel.garberel_app.database.Config
import gr.garberel.garberel_app.extensions.openMainPage
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.interfaces.OpenPostListener
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.CategoryType
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.utils.EndlessRecyclerOnScrollListener

/**
 * The full list named by the extras: the category page in "categoryId", or the news feed when it
 * is empty. Pages load as the list scrolls; pull to refresh starts again from the first page.
 */
class ViewAllActivity : BaseActivity(), OpenPostListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreate before onRefresh runs, since loadPage uses it.
     */
    private lateinit var adapter: ViewAllAdapter
    /**
     * Every loaded page, in order; cleared only by onRefresh.
     */
    private val items = ArrayList<PostItem>()
    private var listUrl = ""
    /**
     * The last page number requested; 0 before the first request.
     */
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        val categoryId = intent.getStringExtra("categoryId") ?: ""
        // An empty categoryId means the news feed under the site's address. Otherwise categoryId
        // is itself the list's URL. Example: "" gives Config.siteUrl followed by "epikairothta/".
        listUrl = if (categoryId.isEmpty()) Config.siteUrl + "epikairothta/" else categoryId
        // A missing categoryFeatures extra defaults to the ordinal of CategoryType.ALL, which ends
        // up in the plain row type below.
        val categoryType = CategoryType.getType(intent.getIntExtra("categoryFeatures", CategoryType.ALL.ordinal))
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("categoryName")
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.tvToolbarLogo).setOnClickListener { openMainPage() }
        findViewById<ImageView>(R.id.ivNewspaper).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(this)

        // The news feed shows times, featured posts their rank, any other list plain rows.
        adapter = ViewAllAdapter(items, this, when (categoryType) {
            CategoryType.ROI -> ViewAllAdapter.TYPE_ROI
            CategoryType.FEATURED -> ViewAllAdapter.TYPE_POPULAR
            else -> ViewAllAdapter.TYPE_ITEM
        })
        val rvItems = findViewById<RecyclerView>(R.id.rvItems)
        rvItems.layoutManager = LinearLayoutManager(this)
        rvItems.adapter = adapter
        rvItems.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                loadPage()
            }
        })
        // The first page loads through the same path as a pull to refresh.
        onRefresh()
    }

    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        // items is cleared in place and pushed to the adapter at once, so the old rows disappear
        // before the first page arrives.
        items.clear()
        adapter.setData(items)
        page = 0
        loadPage()
    }

    private fun loadPage() {
        // page is incremented before the call. After onRefresh the first request asks for page 1,
        // and the next scroll asks for page 2.
        SyncPost.getPostsList(applicationContext, listUrl, ++page, object : ResultListener<List<PostItem>> {
            override fun onResult(value: List<PostItem>?) {
                // A null result appends nothing but still updates the views, so a failed page
                // leaves the earlier pages showing.
                value?.let { items.addAll(it) }
                adapter.setData(items)
                showList(items.isNotEmpty())
            }
        })
    }

    /**
     * hasItems is judged on the whole list, not on the last page. An empty later page therefore
     * keeps the list visible.
     */
    private fun showList(hasItems: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.view_all_header).visibility = if (hasItems) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.rvItems).visibility = if (hasItems) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.emptyPostsContainer).visibility = if (hasItems) View.GONE else View.VISIBLE
    }

    /**
     * The tapped post is fetched again by its URL; nothing opens when that fails.
     */
    override fun openPost(view: View, item: PostItem) {
        SyncPost.getPostById(view.context, item.url, object : ResultListener<PostItem> {
            override fun onResult(value: PostItem?) {
                value?.let { view.openPostActivityNew(view.context, it) }
            }
        })
    }
}
