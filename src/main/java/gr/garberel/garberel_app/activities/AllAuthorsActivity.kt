/*
 * Shows a pull-to-refresh list of author posts loaded from the authors endpoint of PostsService.
 * onCreate reads the intent extras, builds the list and listeners, then calls refreshContent.
 * refreshContent clears the shared items list and the adapter, shows the shimmer placeholder, and
 * starts the request through loadData and getPostsWithSticky. The response callback appends posts
 * to items and passes them to the adapter, or shows the empty container instead; both callbacks
 * end the shimmer and the refresh spinner. Tapping a post loads it again by URL through SyncPost
 * before opening it.
 */
package gr.garberel.garberel_app.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.activities.common.BaseActivity
import gr.garberel.garberel_app.adapters.OpinionNewsAdapter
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

import kotlinx.android.synthetic.main.activity_category.*

import org.jetbrains.anko.doAsync

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own click, refresh and open-post listener, so the views and the adapter all
 * report back here.
 */
class AllAuthorsActivity : BaseActivity(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, OpenPostListener {

  /**
   * Created in initLayout with an empty list; it must exist before refreshContent calls it.
   */
  lateinit var adapter: OpinionNewsAdapter
  /**
   * Set true when a request starts and false in either callback.
   */
  var isDataLoading = false

  private var categoryName: String? = ""
  private var categoryType: CategoryType = CategoryType.ALL

  /**
   * Holds the posts from responses and is handed whole to adapter.setData; refreshContent empties
   * it first, so a reload does not add the same posts twice.
   */
  val items = ArrayList<PostItem>()

  /**
   * Built on first use; if it is null, getPostsWithSticky sends nothing and the shimmer and
   * spinner stay on.
   */
  private val postService: PostsService? by lazy {
    RetrofitClientInstance.getRetrofitStickyInstance(this)
        ?.create(PostsService::class.java)
  }

  private var page = 1
  private val perPage = Config.numberOfItemPerPage

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_category)
    ActivityUtil.setLayoutDirection(this, layoutDirection, R.id.viewAllParent)

    categoryName = intent.getStringExtra("categoryName")
    // When the "categoryFeatures" extra is missing, the ordinal of ALL is passed to getType.
    categoryType = CategoryType.getType(
        intent.getIntExtra(
            "categoryFeatures",
            CategoryType.ALL.ordinal
        )
    )

    // Order matters: initLayout creates the adapter that initValues uses through refreshContent,
    // and a lateinit property read before it is set throws.
    initLayout()
    initListeners()
    initValues()
  }

  private fun initValues() {
      tvTitle.text = "ΑΡΘΡΟΓΡΑΦΟΙ"
    rvItems.addOnScrollListener(object : EndlessRecyclerOnScrollListener(){
      override fun onLoadMore() {
      }
    })
    refreshContent()
  }

  private fun loadData() {
    swipeRefresh.isRefreshing = true
    getPostsWithSticky(true)
  }


  private fun initLayout() {
    // In right-to-left layouts the back arrow is turned 180 degrees so it points the other way.
    if (Preference(this).isRtlEnabled) {
      ivBack.rotation = 180.0f
    }
    rvItems.layoutManager = LinearLayoutManager(this)
    adapter = OpinionNewsAdapter(ArrayList(), 1)
    rvItems.adapter = adapter
  }

  private fun initListeners() {
    ivBack.setOnClickListener(this)
    ivNewspaper.setOnClickListener(this)
    swipeRefresh.setOnRefreshListener(this)
  }

  override fun onClick(v: View) {
    when (v) {
      ivBack -> onBackPressed()
      ivNewspaper -> {
        startActivity(Intent(this, NewspaperActivity::class.java))
      }
    }
  }

  override fun openPost(view: View, item: PostItem) {
    // The tapped item is fetched again by its url, and the post opens only when a non-null
    // PostItem comes back.
    SyncPost.getPostById(view.context, item.url, object : ResultListener<PostItem> {
      override fun onResult(value: PostItem?) {
        value?.let {
          view.openPostActivityNew(view.context, it)
        }
      }
    })
  }

  override fun onRefresh() {
    swipeRefresh.isRefreshing = true
    refreshContent()
  }


  private fun refreshContent() {
    hideAllOnRefresh()
    mShimmerViewContainer.visibility = View.VISIBLE
    mShimmerViewContainer.startShimmer()
    // Clears items in place, so the list the adapter was given is emptied as well.
    items.removeAll { true }
    adapter.removeAllItems()
    page = 1
    loadData()
  }

  private fun getPostsWithSticky(sticky: Boolean) {
    // doAsync only starts the call; Retrofit's enqueue is itself asynchronous, and on Android it
    // runs the callbacks on the main thread, where the view changes below must happen.
    doAsync {
      isDataLoading = true
      postService?.let {
        val authorsCall = it.getAuthorsList()
        authorsCall?.enqueue(object : Callback<List<PostItem>> {
          override fun onFailure(
            call: Call<List<PostItem>>,
            error: Throwable
          ) {
            // Wrapped as a Failure, so the Success branch never matches here and every failed
            // request ends in hideContent(true).
            val result: Result<List<PostItem>> = Result.Failure<List<PostItem>>(call, error)
            isDataLoading = false
            if (result is Result.Success<List<PostItem>>) {
              val body = result.response.body()
              if (body.isNullOrEmpty()) {
                hideContent(adapter.itemCount == 0)
              } else {
                (result.response.body() as ArrayList<PostItem>).forEach { items.add(it) }
                if (items.isEmpty()) {
                  hideContent(true)
                } else {
                  hideContent(false)
                  adapter.setData(items)
                }
              }
            } else {
              hideContent(true)
            }
            // Runs after every outcome: the shimmer is hidden and the spinner stops.
            mShimmerViewContainer.startShimmer()
            mShimmerViewContainer.visibility = View.GONE
            swipeRefresh.isRefreshing = false
          }

          override fun onResponse(
            call: Call<List<PostItem>>,
            response: Response<List<PostItem>>
          ) {
            // Always a Success, so the check passes. An empty or null body shows the empty state
            // only when the adapter holds no rows, which is the case right after a refresh.
            val result = Result.Success(call, response)
            isDataLoading = false
            if (result is Result.Success<List<PostItem>>) {
              val body = result.response.body()
              if (body.isNullOrEmpty()) {
                hideContent(adapter.itemCount == 0)
              } else {
                (result.response.body() as ArrayList<PostItem>).forEach { items.add(it) }
                if (items.isEmpty()) {
                  hideContent(true)
                } else {
                  hideContent(false)
                  adapter.setData(items)
                }
              }
            } else {
              hideContent(true)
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
     * true hides the header and shows the empty container; false shows the header and the list and
     * hides the empty container.
     */
    fun hideContent(isListEmpty: Boolean) {
      if (isListEmpty) {
        view_all_header.visibility = View.GONE
        view_all_header.visibility = View.GONE
        emptyPostsContainer.visibility = View.VISIBLE
      } else {
        view_all_header.visibility = View.VISIBLE
        rvItems.visibility = View.VISIBLE
        emptyPostsContainer.visibility = View.GONE
      }
    }


    /**
     * Hides every content view before a reload so old rows are not visible under the shimmer.
     */
    private fun hideAllOnRefresh() {
      view_all_header.visibility = View.GONE
      rvItems.visibility = View.GONE
      emptyPostsContainer.visibility = View.GONE
    }
  }
