/*
 * Shows a scrolling list of posts for one category, chosen by the extras of the starting intent.
 * onCreate reads the id, name and list type, then sets up views and click handlers, and finally
 * starts the first load through refreshContent. Loading runs from refreshContent or the
 * endless-scroll listener into loadData and then one of two fetch methods. Each fetch method asks
 * PostsService for a page inside a background task, and its callbacks append to the shared items
 * list and hand the whole list to an adapter. The page counter and items list are shared by both
 * fetch paths and are reset only by refreshContent. Every callback hides the shimmer, stops the
 * refresh spinner and picks between the list and the empty state.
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
import gr.garberel.garberel_app.adapters.GeneralNewsAdapter
import gr.garberel.garberel_app.adapters.OpinionNewsAdapter
import gr.garberel.garberel_app.database.Config
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.extensions.Result
import gr.garberel.garberel_app.extensions.openMainPage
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

/**
 * Acts as its own click, pull-to-refresh and open-post listener, so the view handlers wired in
 * initListeners all route back into this class.
 */
class CategoryActivity : BaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OpenPostListener {


    /**
     * Both adapters are built in initLayout, but only one is attached to the list; both are
     * cleared on every refresh.
     */
    lateinit var opinionAdapter: OpinionNewsAdapter
    lateinit var adapter: GeneralNewsAdapter
    /**
     * Category path taken from the intent; it is passed to getPostsList, and an /opinion/ ending
     * selects the opinion adapter. When it is null, no request is sent.
     */
    var categoryId: String? = ""
    private var categoryName: String? = ""
    /**
     * Chooses both the title and the fetch method loadData runs; it falls back to ALL's ordinal
     * when the intent has no feature value.
     */
    private var categoryType : CategoryType = CategoryType.ALL

    private var isDataLoading: Boolean = false

    /**
     * Every post received since the last refresh, in arrival order. Each response appends to it
     * and the adapter is given the whole list, so clearing it in refreshContent is what starts a
     * fresh listing.
     */
    val items: ArrayList<PostItem> = ArrayList()


    /**
     * Created on first use; if it comes back null, the fetch methods send nothing.
     */
    private val postService by lazy { RetrofitClientInstance.getRetrofitStickyInstance(this@CategoryActivity)?.create(PostsService::class.java) }
    private val perPage = Config.numberOfItemPerPage
    /**
     * Number of the last page requested; 0 means nothing has been requested since the last
     * refresh. Each fetch increments it before building its request.
     */
    private var page = 0

    /**
     * The extras must be read before initLayout, which checks categoryId to pick the adapter.
     * initValues must run last because its first load clears the lateinit adapters created in
     * initLayout and would fail before them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        ActivityUtil.setLayoutDirection(this, layoutDirection, R.id.viewAllParent)
        categoryId = intent.getStringExtra("categoryId")
        categoryName = intent.getStringExtra("categoryName")
        categoryType = CategoryType.getType(intent.getIntExtra("categoryFeatures", CategoryType.ALL.ordinal))

        initLayout()
        initListeners()
        initValues()
    }


    private fun initValues() {

        when(categoryType){
            CategoryType.ALL -> {
                findViewById<TextView>(R.id.tvTitle).text = categoryName
            }
            CategoryType.FEATURED -> {
                findViewById<TextView>(R.id.tvTitle).setText(R.string.featured_news)
            }
            CategoryType.RECENT -> {
                findViewById<TextView>(R.id.tvTitle).text = categoryName
            }
        }

        // Adds scroll paging: when the listener reports the end of the list, loadData asks for the
        // page after the current counter.
        findViewById<RecyclerView>(R.id.rvItems).addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                loadData()
            }

        })

        // Starts the first load with an empty list and page 0.
        refreshContent()
    }

    /**
     * load items depending on type
     */
    private fun loadData() {
        // The spinner is shown before the request, and every callback turns it off again.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true

        when(categoryType){
            CategoryType.ALL -> {
                getAllPosts()
            }
            CategoryType.FEATURED -> {
                getPostsWithSticky(true)
            }
            CategoryType.RECENT -> {
                getPostsWithSticky(false)
            }
        }
    }

    private fun initLayout() {

        // Turns the back arrow to face the other way for right-to-left layouts.
        if (Preference(this).isRtlEnabled) {
            findViewById<ImageView>(R.id.ivBack).rotation =  180f
        }

        findViewById<RecyclerView>(R.id.rvItems).layoutManager = LinearLayoutManager(this)
        opinionAdapter = OpinionNewsAdapter(ArrayList(), 1)
        adapter = GeneralNewsAdapter(ArrayList(), 2)
        findViewById<RecyclerView>(R.id.rvItems).adapter = adapter
        // The opinion category is recognised by its /opinion/ path; the same comparison in the response
        // handlers decides which adapter gets the data, so the two must stay in step.
        if (categoryId?.endsWith("/opinion/") == true) {
            findViewById<RecyclerView>(R.id.rvItems).adapter = opinionAdapter
        }

    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivNewspaper).setOnClickListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(this)
        findViewById<ImageView>(R.id.tvToolbarLogo).setOnClickListener(this)
    }

    /**
     * Matches the clicked view by identity against fresh lookups of the same ids; any other view
     * is ignored.
     */
    override fun onClick(v: View) {
        when (v) {

            findViewById<ImageView>(R.id.ivBack) -> {
                onBackPressed()
            }

            findViewById<ImageView>(R.id.ivNewspaper) -> {
                startActivity(Intent(this, NewspaperActivity::class.java))
            }
            findViewById<ImageView>(R.id.tvToolbarLogo) -> {
                openMainPage()
            }

        }
    }

    /**
     * Loads the full post by its URL before opening it; a null result opens nothing.
     */
    override fun openPost(view: View, item : PostItem) {
        SyncPost.getPostById(view.context, item.url, object : ResultListener<PostItem> {
            override fun onResult(value: PostItem?) {
                value?.let { view.openPostActivityNew(view.context, it) }
            }
        })
    }

    /**
     *  when refresh layout on refresh
     */
    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        refreshContent()
    }

    /**
     * The order matters. Content is hidden and the shimmer shown first. Then the shared list, both
     * adapters and the page counter are reset, and only then is the first page requested, so its
     * response appends to an empty list.
     */
    private fun refreshContent() {
        hideAllOnRefresh()

        findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).startShimmer()
        items.removeAll { true }
        opinionAdapter.removeAllItems()
        adapter.removeAllItems()
        page = 0
        loadData()

    }


    /**
     *  get featured post in all categories
     */
    private fun getPostsWithSticky(sticky : Boolean){
        // The setup runs on a background task. The request itself is enqueued, so its outcome
        // arrives later in the callbacks below.
        doAsync {
            isDataLoading  = true
            // After a refresh, page becomes 1 here and the else branch sends a null page. A scroll
            // load then makes it 2, and the first branch sends 2, then 3, and so on.
            page++
            if(page != 0 && page != 1 ){

                // Returns without a request when the id or service is missing, though page has
                // already been incremented.
                if(categoryId == null || postService == null) return@doAsync
                val call = postService?.getPostsList(categoryId!! , page)
                call?.let {

                    it.enqueue(object : Callback<List<PostItem>> {

                        override fun onResponse(call: Call<List<PostItem>>, response: Response<List<PostItem>>) {
                            val result = Result.Success(call, response)
                            isDataLoading  = false
                            // An empty or missing body adds nothing. The empty state appears only
                            // when neither adapter has items, so an empty later page leaves the
                            // current list on screen.
                            if (result.response.body().isNullOrEmpty()) {
                                hideContent(opinionAdapter.itemCount == 0 && adapter.itemCount == 0)
                            } else {
                                // The whole accumulated list, not just this page, goes to the
                                // adapter chosen by the same /opinion/ test as in initLayout.
                                val list = result.response.body() as ArrayList<PostItem>
                                for (item in list) items.add(item)

                                //no available posts in list
                                if(items.isEmpty()) {
                                    hideContent(true)
                                }
                                else {
                                    hideContent(false)
                                    if (categoryId?.endsWith("/opinion/") == true) {
                                        opinionAdapter.setData(items)
                                    } else {
                                        adapter.setData(items)
                                    }
                                }
                            }
                            // Hides the shimmer and stops the spinner whatever the body held.
                            findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).startShimmer()
                            findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).visibility = View.GONE
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                        }

                        // A failed request shows the empty state only when nothing is listed yet,
                        // and stops the shimmer and spinner.
                        override fun onFailure(call: Call<List<PostItem>>, t: Throwable) {
                            isDataLoading  = false
                            hideContent(opinionAdapter.itemCount == 0 && adapter.itemCount == 0)
                            findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).startShimmer()
                            findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).visibility = View.GONE
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                        }
                    })
                }
            }

            else {

                // This branch only runs right after a reset, when the list is still empty.
                if(categoryId == null || postService == null) return@doAsync

                val call = postService?.getPostsList(categoryId!!, null)
                call?.let {
                    it.enqueue(object : Callback<List<PostItem>> {

                        override fun onResponse(call: Call<List<PostItem>>, response: Response<List<PostItem>>) {
                            val result = Result.Success(call, response)
                            isDataLoading  = false
                            if (result.response.body().isNullOrEmpty()) {
                                //no available posts in list
                                hideContent(opinionAdapter.itemCount == 0)
                                // This call runs after the opinion-adapter check, so the general
                                // adapter's count decides whether the empty state stays visible.
                                hideContent(adapter.itemCount == 0)
                            } else {
                                val list = result.response.body() as ArrayList<PostItem>
                                for (item in list) items.add(item)
                                if(items.isEmpty()) hideContent(true) else {
                                    hideContent(false);
                                    if (categoryId?.endsWith("/opinion/") == true) {
                                        opinionAdapter.setData(items)
                                    } else {
                                        adapter.setData(items)
                                    }
                                }
                            }
                            findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).startShimmer()
                            findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).visibility = View.GONE
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                        }

                        // A failed first request always shows the empty state, because the list
                        // was cleared by the refresh that led here.
                        override fun onFailure(call: Call<List<PostItem>>, t: Throwable) {
                            isDataLoading  = false
                            hideContent(true)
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
     *  get all posts in category
     */
    private fun getAllPosts() {
        // Unlike getPostsWithSticky, this path sends an explicit page number from the first
        // request: 1 after a refresh, then 2, 3 and so on as the user scrolls.
        doAsync {
            isDataLoading  = true
            // When the id or service is null, nothing is sent and page is not advanced.
            categoryId?.let {
                postService?.let {
                    page ++
                    val call = it.getPostsList(categoryId!!, page)
                    call?.let {

                        it.enqueue(object : Callback<List<PostItem>> {

                            override fun onResponse(call: Call<List<PostItem>>, response: Response<List<PostItem>>) {
                                val result = Result.Success(call, response)
                                isDataLoading  = false
                                // An empty page shows the empty state only if the general adapter
                                // is still empty, so reaching the end of a filled list keeps it
                                // visible.
                                if (result.response.body().isNullOrEmpty()) {
                                    //no available posts in list
                                    hideContent(adapter.itemCount == 0)
                                } else {
                                    val list = result.response.body() as ArrayList<PostItem>
                                        for (item in list) items.add(item)
                                    if(items.isEmpty()) hideContent(true)
                                    else{
                                        hideContent(false)
                                        // This path fills only the general adapter, again with the
                                        // whole accumulated list.
                                        adapter.setData(items)
                                    }
                                }
                                findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).startShimmer()
                                findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).visibility = View.GONE
                                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                            }

                            // A failure keeps any posts already listed and shows the empty state
                            // only when there are none.
                            override fun onFailure(call: Call<List<PostItem>>, t: Throwable) {
                                isDataLoading  = false
                                hideContent(adapter.itemCount == 0)
                                findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).startShimmer()
                                findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).visibility = View.GONE
                                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                            }
                        })
                    }

                }
            }
        }

    }

    /**
     * True shows only the empty container, and false shows the header and list while hiding the
     * empty container. Each response and failure handler calls this to pick the final screen
     * state.
     */
    fun hideContent(isListEmpty: Boolean) {
        if (isListEmpty) {
            findViewById<LinearLayout>(R.id.view_all_header).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvItems).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.emptyPostsContainer).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.view_all_header).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvItems).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.emptyPostsContainer).visibility = View.GONE
        }
    }

    /**
     * Hides the header, list and empty state alike, so only the shimmer shows while a refresh
     * loads. The callbacks later bring back one of these through hideContent.
     */
    private fun hideAllOnRefresh() {
        findViewById<LinearLayout>(R.id.view_all_header).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rvItems).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.emptyPostsContainer).visibility = View.GONE
    }

}
