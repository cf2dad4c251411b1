/*
 * Shows a paged list of one author's posts in a swipe-refreshable RecyclerView, with a shimmer
 * placeholder while loading and an empty-state view when there is nothing to show. onCreate reads
 * the intent extras and then runs initLayout, initListeners and initValues in that order.
 * initValues calls refreshContent, which clears the shared items list and the adapter, resets page
 * to 0 and calls loadData. getPostsWithSticky increments page before each request, and its
 * Retrofit callbacks append the returned posts to items, pass the list to the adapter and stop the
 * loading indicators.
 */
package gr.garberel.garberel_app.activities

import android.content.Intent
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
import gr.garberel.garberel_app.adapters.AuthorNewsAdapter
import gr.garberel.garberel_app.database.Config
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.extensions.Result
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.interfaces.OpenPostListener
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.PostsService
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.network.dto.CategoryType
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.utils.ActivityUtil
import gr.garberel.garberel_app.utils.EndlessRecyclerOnScrollListener

import org.jetbrains.anko.doAsync

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthorActivity : BaseActivity(), View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OpenPostListener {

    /**
     * Reset to 0 on each refresh and pre-incremented before each request, so the first fetch after
     * a refresh asks for page 1.
     */
    private var page = 0
    lateinit var adapter: AuthorNewsAdapter
    /**
     * Set to true when a fetch starts and back to false in either callback.
     */
    var isDataLoading = false
    /**
     * Becomes the screen title; it is read from the "categoryName" extra and is null if that extra
     * is absent.
     */
    private var authorName: String? = ""
    /**
     * Author slug that is inserted into the request link, taken from the "newspapaerUrl" extra.
     */
    private var authorUrl: String? = ""
    /**
     * Parsed from the "categoryFeatures" extra, falling back to the ALL ordinal when the extra is
     * missing.
     */
    private var categoryType: CategoryType = CategoryType.ALL

    /**
     * Accumulated posts shared by refreshContent, which empties it, and the response callbacks,
     * which append to it; the adapter receives the whole list after each successful load.
     */
    val items = arrayListOf<PostItem>()
    /**
     * Created lazily on first use; it is null when no Retrofit instance is returned, and then
     * getPostsWithSticky does nothing.
     */
    private val postService by lazy { RetrofitClientInstance.getRetrofitStickyInstance(this)?.create(PostsService::class.java) }
    private val perPage = Config.numberOfItemPerPage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)

        ActivityUtil.setLayoutDirection(this, layoutDirection, R.id.viewAllParent)

        authorUrl = intent.getStringExtra("newspapaerUrl")
        authorName = intent.getStringExtra("categoryName")
        categoryType = CategoryType.getType(intent.getIntExtra("categoryFeatures", CategoryType.ALL.ordinal))

        initLayout()
        initListeners()
        initValues()
    }

    private fun initValues() {
        findViewById<TextView>(R.id.tvTitle).text = authorName
        findViewById<RecyclerView>(R.id.rvItems).addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {}
        })

        // Starts the first load as soon as the views and listeners are ready.
        refreshContent()
    }

    private fun loadData() {
        // Shows the pull-to-refresh spinner for the initial load as well as user-triggered ones;
        // the callbacks clear it.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        getPostsWithSticky(true)
    }

    private fun initLayout() {
        // Mirrors the back arrow when the right-to-left preference is on.
        if (Preference(this).isRtlEnabled) {
            findViewById<ImageView>(R.id.ivBack).rotation = 180f

        }
        findViewById<RecyclerView>(R.id.rvItems).layoutManager = LinearLayoutManager(this)
        // The adapter starts empty and is filled later through setData.
        adapter = AuthorNewsAdapter(arrayListOf(),1)
        findViewById<RecyclerView>(R.id.rvItems).adapter = adapter
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivNewspaper).setOnClickListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(this)
    }

    override fun onClick(v: View) {
        // Matches the clicked view by identity against the views looked up by ID.
        when (v) {
            findViewById<ImageView>(R.id.ivBack) -> onBackPressed()
            findViewById<ImageView>(R.id.ivNewspaper) -> {
                startActivity(Intent(this, NewspaperActivity::class.java))
            }
        }
    }

    override fun openPost(view: View, item: PostItem) {
        // The tapped item is fetched again by its URL, and a post opens only when the lookup
        // yields a non-null result.
        SyncPost.getPostById(view.context, item.url, object : ResultListener<PostItem> {
            override fun onResult(value: PostItem?) {
                value?.let {
                    view.openPostActivityNew(view.context, it)
                }
            }
        })
    }

    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        refreshContent()
    }

    /**
     * Content views are hidden and the shimmer started before the data is cleared, and page must
     * be 0 before loadData so that the pre-increment requests page 1.
     */
    private fun refreshContent() {
        hideAllOnRefresh()
        findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).startShimmer()

        // Empties the shared list in place; the adapter's own data is cleared separately on the
        // next line.
        items.removeAll {
            true
        }
        adapter.removeAllItems()
        page = 0
        loadData()
    }

    private fun getPostsWithSticky(sticky: Boolean) {
        // The request is built on a background thread, and enqueue then delivers its result
        // asynchronously through the callback.
        doAsync {
            isDataLoading = true
            postService?.let {
                // Builds the author link from the slug; a null authorUrl would be concatenated as
                // the text "null".
                val authorLink = "https://www.garberel.gr/author/" + authorUrl + "/"
                // The pre-increment means the first call after a refresh sends 1 and the next call
                // sends 2.
                val authorsPosts = it.getAuthorsPosts(authorLink, ++page)
                if (authorsPosts != null) {
                    authorsPosts.enqueue(object : Callback<List<PostItem>> {
                        override fun onFailure(call: Call<List<PostItem>>, t: Throwable) {
                            // A failure is wrapped as Result.Failure, so the when below takes its
                            // else branch and shows the empty state.
                            val result: Result<List<PostItem>> = Result.Failure(call, t)
                            isDataLoading = false

                            when (result) {
                                is Result.Success -> {
                                    val isListEmpty = result.response.body().isNullOrEmpty()
                                    if (isListEmpty) {
                                        // An empty page shows the empty state only when the
                                        // adapter holds nothing yet, so an empty later page keeps
                                        // the current list visible.
                                        hideContent(adapter.itemCount == 0)
                                    } else {
                                        // The cast assumes the converter returned an ArrayList.
                                        val items = result.response.body() as ArrayList<PostItem>

                                        // posts at positions 5, 10 and 15 are added twice
                                        items.withIndex().forEach {
                                            if (it.index == 5 || it.index == 10 || it.index == 15)
                                                this@AuthorActivity.items.add(items[it.index])

                                            this@AuthorActivity.items.add(it.value)
                                        }
                                        if (this@AuthorActivity.items.isEmpty()) {
                                            hideContent(true)
                                        } else {
                                            hideContent(false)
                                            adapter.setData(this@AuthorActivity.items)
                                        }
                                    }
                                }

                                else -> {
                                    hideContent(true)
                                }
                            }
                            findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).startShimmer()
                            findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).visibility = View.GONE
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                        }

                        override fun onResponse(call: Call<List<PostItem>>, response: Response<List<PostItem>>) {
                            // Every HTTP response is treated as a success, including non-2xx ones;
                            // Retrofit returns a null body for those, so they go to the empty
                            // path.
                            val result = Result.Success(call, response)
                            isDataLoading = false

                            val isListEmpty = result.response.body().isNullOrEmpty()
                            if (isListEmpty) {
                                // For example, if the first page after a refresh is empty,
                                // itemCount is 0 and the empty-posts container appears.
                                hideContent(adapter.itemCount == 0)
                            } else {
                                val items = result.response.body() as ArrayList<PostItem>

                                // posts at positions 5, 10 and 15 are added twice
                                items.withIndex().forEach {
                                    if (it.index == 5 || it.index == 10 || it.index == 15)
                                        this@AuthorActivity.items.add(items[it.index])

                                    this@AuthorActivity.items.add(it.value)
                                }
                                // items has just gained at least one element here, so the else
                                // branch normally runs.
                                if (this@AuthorActivity.items.isEmpty()) {
                                    hideContent(true)
                                } else {
                                    hideContent(false)
                                    adapter.setData(this@AuthorActivity.items)
                                }
                            }
                            // The placeholder and spinner are dismissed after every response,
                            // whether it was empty or not.
                            findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).startShimmer()
                            findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).visibility = View.GONE
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                        }
                    })
                }
            }
        }
    }

    /**
     * true hides the header and shows the empty-posts container, leaving the list's visibility as
     * it was; false shows the header and the list and hides the empty container.
     */
    fun hideContent(isListEmpty: Boolean) {
        if (isListEmpty) {
            findViewById<LinearLayout>(R.id.view_all_header).visibility = View.GONE
            findViewById<LinearLayout>(R.id.view_all_header).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.emptyPostsContainer).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.view_all_header).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvItems).visibility = View.VISIBLE

            findViewById<ConstraintLayout>(R.id.emptyPostsContainer).visibility = View.GONE
        }
    }

    /**
     * Hides all three content areas so that only the shimmer shows during a reload; hideContent
     * later reveals one of them.
     */
    private fun hideAllOnRefresh() {
        findViewById<LinearLayout>(R.id.view_all_header).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rvItems).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.emptyPostsContainer).visibility = View.GONE
    }
}
