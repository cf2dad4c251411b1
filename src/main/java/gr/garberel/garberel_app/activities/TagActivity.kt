/*
 * Shows a paginated list of posts for one tag, whose name and URL arrive as intent extras.
 * onCreate sets up the layout and the click and refresh listeners, then initValues attaches an
 * endless-scroll listener and starts the first refreshContent. Both pull-to-refresh and reaching
 * the end of the list go through loadData into getAllPosts. getAllPosts asks the posts service for
 * the next page and appends the results to the shared items list, then hands that whole list to
 * the adapter. The page counter and the items list are the shared state, and refreshContent clears
 * both so the next request starts again at page 1.
 */
package gr.garberel.garberel_app.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.activities.common.BaseActivity
import gr.garberel.garberel_app.adapters.GeneralNewsAdapter
import gr.garberel.garberel_app.database.Config
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.extensions.Result
import gr.garberel.garberel_app.extensions.openMainPage
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.interfaces.OpenPostListener
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.PostsService
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.utils.ActivityUtil
import gr.garberel.garberel_app.utils.EndlessRecyclerOnScrollListener

import kotlinx.android.synthetic.main.activity_category.*

import org.jetbrains.anko.doAsync

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TagActivity : BaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
    OpenPostListener {


    lateinit var adapter: GeneralNewsAdapter
    /**
     * Set true when a request begins and false when either Retrofit callback runs.
     */
    var isDataLoading = false
    /**
     * Number of the last page requested. getAllPosts pre-increments it, so after a reset to 0 the
     * first request asks for page 1, the next scroll for page 2, and so on.
     */
    private var page = 0

    /**
     * Passed as the tag argument of getPostsListbyTag; when it is null, getAllPosts sends no
     * request at all.
     */
    private var tagUrl: String? = ""
    private var tagName: String? = ""
    /**
     * Holds every page loaded since the last refresh; the adapter receives this whole list each
     * time, not just the newest page.
     */
    val items = ArrayList<PostItem>()

    /**
     * Built lazily on first use; if the Retrofit instance is null, the safe calls below skip the
     * request.
     */
    private val postService by lazy {
        RetrofitClientInstance.getRetrofitStickyInstance(this)?.create(
            PostsService::class.java
        )
    }
    private val perPage = Config.numberOfItemPerPage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        ActivityUtil.setLayoutDirection(this, layoutDirection, R.id.viewAllParent)
        // Either extra is null when the starting intent did not supply it.
        tagName = intent.getStringExtra("tagName")
        tagUrl = intent.getStringExtra("tagUrl")
        // initLayout must run before initValues, because refreshContent calls
        // adapter.removeAllItems and adapter is a lateinit set in initLayout.
        initLayout()
        initListeners()
        initValues()

    }

    private fun initValues() {

        tvTitle.text = tagName

        rvItems.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {


            // Fires when scrolling nears the end of the list and fetches the next page.
            override fun onLoadMore() {


                loadData()
            }
        })

        refreshContent()

    }


    private fun loadData() {

        // The spinner is shown for both refresh and load-more, and the request callbacks turn it
        // off.
        swipeRefresh.isRefreshing = true


        getAllPosts()

    }

    private fun initLayout() {




        // Flips the back arrow so it points the correct way in right-to-left layouts.
        if (Preference(this).isRtlEnabled) {
            ivBack.rotation = 180f
        }

        rvItems.layoutManager = LinearLayoutManager(this)
        adapter = GeneralNewsAdapter(ArrayList(), 2)
        rvItems.adapter = adapter

    }


    private fun initListeners() {

        ivBack.setOnClickListener(this)
        ivNewspaper.setOnClickListener(this)
        swipeRefresh.setOnRefreshListener(this)
        tvToolbarLogo.setOnClickListener(this)

    }

    /**
     * *********************************************************************************************
     * The on click callback.
     * *********************************************************************************************
     */
    override fun onClick(v: View) {

        // Matches the clicked view by identity against the toolbar views.
        if (v == ivBack) {
            onBackPressed()
        } else if (v == ivNewspaper) {
            startActivity(Intent(this, NewspaperActivity::class.java))
        } else if (v == tvToolbarLogo) {
            openMainPage()
        }

    }

    override fun openPost(view: View, item: PostItem) {

        // Fetches the post by its URL before opening it; a null result opens nothing.
        SyncPost.getPostById(view.context, item.url, object : ResultListener<PostItem> {
            override fun onResult(value: PostItem?) {
                if (value != null) {
                    view.openPostActivityNew(view.context, value)
                }
            }
        })
    }

    override fun onRefresh() {
        swipeRefresh.isRefreshing = true
        refreshContent()
    }

    private fun refreshContent() {
        // Hides the header, list and empty view so only the shimmer shows while the first page
        // loads.
        hideAllOnRefresh()
        mShimmerViewContainer.visibility = View.VISIBLE
        mShimmerViewContainer.startShimmer()
        // Clears the old results before resetting the page, so the new page 1 is not appended to
        // stale items.
        items.removeAll { true }
        adapter.removeAllItems()
        page = 0

       loadData()
    }

    private fun getAllPosts() {
        doAsync {

            isDataLoading = true
            tagUrl?.let { tag ->
                postService?.getPostsListbyTag(tag, ++page)
                    ?.enqueue(object : Callback<List<PostItem>> {
                        override fun onFailure(call: Call<List<PostItem>>, error: Throwable) {

                            // Outcome wrapped as a failure of this call.
                            val result: Result<List<PostItem>> = Result.Failure(call, error)
                            isDataLoading = false

                            if (result is Result.Success) {
                                val response = result.response
                                if (response.body().isNullOrEmpty()) {
                                    hideContent(adapter.itemCount == 0)
                                } else {
                                    response.body()?.toMutableList()
                                        ?.let { listOfPostItems -> items.addAll(listOfPostItems) }
                                    if (items.isEmpty()) {
                                        hideContent(true)
                                    } else {
                                        hideContent(false)
                                        adapter.setData(items)
                                    }
                                }

                            } else if (result is Result.Failure) {
                                // On a failed request, items already shown stay visible; the
                                // empty-posts view appears only when the adapter holds nothing.
                                hideContent(adapter.itemCount == 0)
                            }
                            // The shimmer is hidden and the spinner stopped whatever the outcome.
                            mShimmerViewContainer.startShimmer()
                            mShimmerViewContainer.visibility = View.GONE
                            swipeRefresh.isRefreshing = false

                        }

                        override fun onResponse(
                            call: Call<List<PostItem>>,
                            response: Response<List<PostItem>>
                        ) {


                            val result = Result.Success(call, response)
                            isDataLoading = false
                            if (result is Result.Success) {
                                val response = result.response
                                // An empty or missing body leaves items unchanged. If page 1
                                // returns an empty list the empty view is shown, but an empty page
                                // 3 after earlier pages keeps the list visible.
                                if (response.body().isNullOrEmpty()) {
                                    hideContent(adapter.itemCount == 0)

                                } else {
                                    response.body()?.toMutableList()
                                        ?.let { listOfPostItems -> items.addAll(listOfPostItems) }
                                    if (items.isEmpty()) {
                                        hideContent(true)
                                    } else {
                                        hideContent(false)
                                        // Gives the adapter the full accumulated list, e.g. 20
                                        // items after two pages of 10.
                                        adapter.setData(items)
                                    }
                                }

                            }
                            mShimmerViewContainer.startShimmer()
                            mShimmerViewContainer.visibility = View.GONE
                            swipeRefresh.isRefreshing = false
                        }
                    })
            }


        }
    }

    /**
     * Shows either the header and list, or the empty-posts container, never both.
     */
    internal fun hideContent(isListEmpty: Boolean) {
        if (isListEmpty) {
            view_all_header.visibility = View.GONE
            rvItems.visibility = View.GONE
            emptyPostsContainer.visibility = View.VISIBLE
        } else {
            view_all_header.visibility = View.VISIBLE
            rvItems.visibility = View.VISIBLE
            emptyPostsContainer.visibility = View.GONE
        }

    }

    /**
     * Hides all three views so that neither a stale list nor the empty message shows during
     * reload.
     */
    private fun hideAllOnRefresh() {
        view_all_header.visibility = View.GONE
        rvItems.visibility = View.GONE
        emptyPostsContainer.visibility = View.GONE
    }
}
