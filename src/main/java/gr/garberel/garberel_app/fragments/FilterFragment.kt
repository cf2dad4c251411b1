/*
 * Shows a scrolling list of news posts for one category, with a shimmer placeholder while loading,
 * pull-to-refresh, an empty state and a button that fetches further pages. The category string
 * given at creation picks one of three modes: the opinion literal feeds opinionAdapter, an empty
 * string feeds the home sections from SyncPost.getPostsHomeList, and any other value feeds
 * generalNewsAdapter. Setup runs initLayout, initListeners and refreshContent in that order,
 * because refreshContent clears adapters that initLayout creates. refreshContent resets page and
 * the shared recentPostItems list, then calls initData, whose callback fills an adapter and stops
 * the shimmer and spinner; the more button then appends later pages to that same list.
 */
package gr.garberel.garberel_app.fragments

import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.asksira.loopingviewpager.LoopingViewPager
import com.facebook.shimmer.ShimmerFrameLayout
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.GeneralNewsAdapter
import gr.garberel.garberel_app.adapters.OpinionNewsAdapter
import gr.garberel.garberel_app.adapters.RecentHomeNewsAdapter
import gr.garberel.garberel_app.adapters.RecentNewsAdapter
import gr.garberel.garberel_app.database.Config
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.HomeItem
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.doAsync

/**
 * The fragment is its own listener for the more button, pull-to-refresh and scroll changes;
 * initListeners registers it for all three.
 */
class FilterFragment : Fragment(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, NestedScrollView.OnScrollChangeListener {

    private var categoryId: String = ""
    /**
     * Never null after onCreate: getString has an empty default, and onCreate has already thrown
     * if the bundle was missing.
     */
    private var categoryName: String? = null
    /**
     * Single-column managers, one per home section; recentManager also drives the end-of-list
     * check in onScrollChange.
     */
    private lateinit var recentManager: GridLayoutManager
    private lateinit var recentManager1: GridLayoutManager
    private lateinit var recentManager2: GridLayoutManager
    private lateinit var recentManager3: GridLayoutManager
    private lateinit var recentManager4: GridLayoutManager
    private lateinit var recentManager5: GridLayoutManager
    private var editorManager: GridLayoutManager? = null
    private lateinit var recentHomeAdapter: RecentHomeNewsAdapter
    private lateinit var recentHomeAdapter1: RecentHomeNewsAdapter
    private lateinit var recentHomeAdapter2: RecentHomeNewsAdapter
    private lateinit var recentHomeAdapter3: RecentHomeNewsAdapter
    private lateinit var recentHomeAdapter4: RecentHomeNewsAdapter
    private lateinit var recentHomeAdapter5: RecentHomeNewsAdapter
    internal lateinit var recentAdapter: RecentNewsAdapter
    internal lateinit var generalNewsAdapter: GeneralNewsAdapter
    internal lateinit var opinionAdapter: OpinionNewsAdapter
    /**
     * Posts gathered across pages for the opinion and general modes; contains keeps out items
     * equal to ones already held, and refreshContent empties the list.
     */
    private val recentPostItems = ArrayList<PostItem>()
    internal lateinit var itemView: View

    /**
     * Page sent with the next request: refreshContent sets it to 1, and loadMoreRecentData
     * increments it before asking.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws when the argument or the whole bundle is missing, so the fragment has to
        // be built with the keys newInstance writes.
        categoryId = arguments?.getString("categoryId")!!
        categoryId = categoryId.replace("www.", "")
        categoryName = arguments?.getString("categoryName", "").toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        itemView = inflater.inflate(R.layout.fragment_filter, container, false)
        return itemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLayout()
        initListeners()
        refreshContent()
    }

    /**
     * Every adapter is built in every mode, because refreshContent calls removeAllItems on all of
     * them and lateinit would throw for any left unset.
     */
    private fun initLayout() {
        opinionAdapter = OpinionNewsAdapter(ArrayList())
        recentAdapter = RecentNewsAdapter(ArrayList())
        generalNewsAdapter = GeneralNewsAdapter(ArrayList())
        recentHomeAdapter = RecentHomeNewsAdapter(ArrayList())
        recentHomeAdapter1 = RecentHomeNewsAdapter(ArrayList())
        recentHomeAdapter2 = RecentHomeNewsAdapter(ArrayList())
        recentHomeAdapter3 = RecentHomeNewsAdapter(ArrayList())
        recentHomeAdapter4 = RecentHomeNewsAdapter(ArrayList())
        recentHomeAdapter5 = RecentHomeNewsAdapter(ArrayList())
        // A span count of 1 gives each list a single column.
        recentManager = GridLayoutManager(this.itemView.context, 1)
        recentManager1 = GridLayoutManager(this.itemView.context, 1)
        recentManager2 = GridLayoutManager(this.itemView.context, 1)
        recentManager3 = GridLayoutManager(this.itemView.context, 1)
        recentManager4 = GridLayoutManager(this.itemView.context, 1)
        recentManager5 = GridLayoutManager(this.itemView.context, 1)

        this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews).layoutManager = recentManager
        this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews1).layoutManager = recentManager1
        this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews2).layoutManager = recentManager2
        this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews3).layoutManager = recentManager3
        this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews4).layoutManager = recentManager4
        this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews5).layoutManager = recentManager5

        // Only an exact match with the opinion literal gets opinionAdapter; only the home mode
        // attaches the five extra sections.
        if (categoryId == "https://garberel.gr/opinion/") {
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews).adapter =
                opinionAdapter
        } else if (categoryId.isEmpty()) {
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews).adapter =
                recentHomeAdapter
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews1).adapter =
                recentHomeAdapter1
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews2).adapter =
                recentHomeAdapter2
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews3).adapter =
                recentHomeAdapter3
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews4).adapter =
                recentHomeAdapter4
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews5).adapter =
                recentHomeAdapter5
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNewsEditors).setHasFixedSize(true)
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews1).setHasFixedSize(true)
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews2).setHasFixedSize(true)
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews3).setHasFixedSize(true)
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews4).setHasFixedSize(true)
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews5).setHasFixedSize(true)

        } else {
            this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews).adapter =
                generalNewsAdapter
        }

        // Applies in all three modes, since rvRecentNews gets an adapter in each.
        this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews).setHasFixedSize(true)
    }

    private fun initListeners() {
        this.itemView.findViewById<Button>(R.id.btnMore).setOnClickListener(this)
        this.itemView.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(this)
        this.itemView.findViewById<NestedScrollView>(R.id.nestedParent).setOnScrollChangeListener(this)
    }

    private fun initData() {
        GlobalScope.launch(Dispatchers.Main) {
            // A fragment detached during this wait, or whose view is gone when the result comes,
            // loads nothing.
            delay(500)
            // Category mode asks for one page of posts, page 1 when reached through
            // refreshContent; home mode asks for the home bundle instead.
            if (categoryId.isNotEmpty()) {
                SyncPost.getPostsList(
                    context ?: return@launch, categoryId, page,
                    object : ResultListener<List<PostItem>> {
                        override fun onResult(value: List<PostItem>?) {
                            // view is null once the fragment's view is destroyed; returning here
                            // also skips stopping the shimmer and spinner.
                            view ?: return
                            // An empty or null result stops the shimmer and shows the empty state.
                            if ((value?.size ?: 0) > 0) {
                                if (categoryId == "https://garberel.gr/opinion/") {
                                    this@FilterFragment.initOpinionNews(value)
                                } else {
                                    this@FilterFragment.initGeneralNews(value)
                                }
                                // The shimmer is hidden only after the adapter has been filled.
                                setShimmerAnimationVisibility(false)
                            } else {
                                setShimmerAnimationVisibility(false)
                                setEmptyState(true)
                            }
                            // Both outcomes end the pull-to-refresh spinner that onRefresh
                            // started.
                            this@FilterFragment.itemView.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                                false
                        }
                    })
            } else {
                SyncPost.getPostsHomeList(
                    context ?: return@launch,
                    object : ResultListener<HomeItem> {
                        override fun onResult(value: HomeItem?) {
                            view ?: return
                            // Only the fifteen list of the home bundle is shown, and the more
                            // button is hidden, since onScrollChange never reveals it in home
                            // mode.
                            if ((value?.fifteen?.size ?: 0) > 0) {
                                view!!.findViewById<Button>(R.id.btnMore).visibility = View.GONE
                                this@FilterFragment.initRecentNews(value?.fifteen,0, 20)
                                setShimmerAnimationVisibility(false)
                            } else {
                                setShimmerAnimationVisibility(false)
                                setEmptyState(true)
                            }
                            this@FilterFragment.itemView.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                                false
                        }
                    })
            }
        }
    }

    /**
     * Copies every item of value whatever start and end are, so the home call shows the whole
     * fifteen list; null leaves the section empty.
     */
    internal fun initRecentNews(value: List<PostItem>?, start: Int, end: Int) {
        val subList = ArrayList<PostItem>()

        if (value != null) {
            for (item in value) {
                subList.add(item)
            }
        }
        recentHomeAdapter.setData(subList)
        this.hideRecentNews(recentHomeAdapter.itemCount == 0)
    }

    /**
     * Shows items from start up to but not including end in the second home section and makes it
     * visible; subList throws IndexOutOfBoundsException unless 0 <= start <= end <= size.
     */
    private fun initRecentNews1(value: List<PostItem>?, start: Int, end: Int) {
        val subList = ArrayList<PostItem>()

        if (value != null) {
            for (item in value.subList(start,end)) {
                subList.add(item)
            }
        }
        recentHomeAdapter1.setData(subList)
        this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews1).visibility = View.VISIBLE

        // hideRecentNews toggles the shared header on this section's count alone, so whichever
        // section is filled last decides it.
        this.hideRecentNews(recentHomeAdapter1.itemCount == 0)
    }

    /**
     * Same slicing rule as initRecentNews1, for the third section.
     */
    private fun initRecentNews2(value: List<PostItem>?, start: Int, end: Int) {
        val subList = ArrayList<PostItem>()

        if (value != null) {
            for (item in value.subList(start,end)) {
                subList.add(item)
            }
        }
        recentHomeAdapter2.setData(subList)
        this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews2).visibility = View.VISIBLE

        this.hideRecentNews(recentHomeAdapter2.itemCount == 0)
    }

    /**
     * Same slicing rule, for the fourth section.
     */
    private fun initRecentNews3(value: List<PostItem>?, start: Int, end: Int) {
        val subList = ArrayList<PostItem>()

        if (value != null) {
            for (item in value.subList(start,end)) {
                subList.add(item)
            }
        }
        recentHomeAdapter3.setData(subList)
        this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews3).visibility = View.VISIBLE
        this.hideRecentNews(recentHomeAdapter3.itemCount == 0)
    }

    /**
     * Same slicing rule, for the fifth section.
     */
    private fun initRecentNews4(value: List<PostItem>?, start: Int, end: Int) {
        val subList = ArrayList<PostItem>()

        if (value != null) {
            for (item in value.subList(start,end)) {
                subList.add(item)
            }
        }
        recentHomeAdapter4.setData(subList)
        this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews4).visibility = View.VISIBLE

        this.hideRecentNews(recentHomeAdapter4.itemCount == 0)
    }

    private fun initRecentNews5(value: List<PostItem>?, start: Int, end: Int) {
        val subList = ArrayList<PostItem>()

        if (value != null) {
            for (item in value.subList(start,end)) {
                subList.add(item)
            }
        }
        recentHomeAdapter5.setData(subList)
        this.itemView.findViewById<RecyclerView>(R.id.rvRecentNews5).visibility = View.VISIBLE

        this.itemView.findViewById<LinearLayout>(R.id.k_copyright).visibility = View.VISIBLE

        this.hideRecentNews(recentHomeAdapter5.itemCount == 0)
    }

    /**
     * Drops the first Config.numberOfItemForSlider posts and appends the rest to recentPostItems.
     * With a slider count of 5 and 12 posts, subList(5, 12) appends 7; with only 3 posts the count
     * is clamped to 3 and subList(3, 3) adds nothing.
     */
    internal fun initGeneralNews(value: List<PostItem>?) {
        var numberOfItemForSlider = Config.numberOfItemForSlider
        val count = value?.size ?: 0
        // Without this clamp subList would throw when fewer posts arrive than the slider count.
        if (numberOfItemForSlider > count) numberOfItemForSlider = count

        // Items shown in the slider are skipped
        val subList = if (value != null) value.subList(numberOfItemForSlider, count) else ArrayList()
        for (item in subList) {
            // A repeated post, by PostItem equality, is added only once.
            if (!recentPostItems.contains(item)) recentPostItems.add(item)
        }
        // The adapter is handed the whole accumulated list, not just this batch.
        generalNewsAdapter.setData(recentPostItems)
        this.hideRecentNews(generalNewsAdapter.itemCount == 0)
    }

    /**
     * Same slider skip and de-duplication as initGeneralNews, feeding opinionAdapter instead.
     */
    internal fun initOpinionNews(value: List<PostItem>?) {
        var numberOfItemForSlider = Config.numberOfItemForSlider
        val count = value?.size ?: 0
        if (numberOfItemForSlider > count) numberOfItemForSlider = count

        val subList = if (value != null) value.subList(numberOfItemForSlider, count) else ArrayList()
        for (item in subList) {
            if (!recentPostItems.contains(item)) recentPostItems.add(item)
        }
        opinionAdapter.setData(recentPostItems)
        this.hideRecentNews(opinionAdapter.itemCount == 0)
    }

    private fun loadMoreRecentData() {
        // doAsync runs the request off the main thread; requireContext throws if the fragment is
        // detached by the time it runs.
        doAsync {
            // The page number advances before the request is made and goes back when the call
            // returns no items, so the next tap asks for that page again. An empty categoryId is
            // sent as null.
            SyncPost.getPostsList(requireContext(), getCategoryId(), ++page,
                object : ResultListener<List<PostItem>> {
                    override fun onResult(value: List<PostItem>?) {
                        if (value.isNullOrEmpty()) page--
                        if (value != null) {
                            // Later pages are appended whole, without the slider skip of
                            // initGeneralNews, and posts already held are left out.
                            for (item in value) {
                                if (!recentPostItems.contains(item)) recentPostItems.add(item)
                            }
                        }
                        // The same categoryId tests as initLayout pick which adapter receives the
                        // combined list.
                        if (categoryId == "https://garberel.gr/opinion/") {
                            opinionAdapter.setData(recentPostItems)
                        } else if (categoryId.isEmpty()) {
                            recentAdapter.setData(recentPostItems)
                        } else {
                            generalNewsAdapter.setData(recentPostItems)
                        }
                        // Stops the spinner that onClick turned on, whether or not items arrived.
                        itemView.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                    }
                }
            )
        }
    }

    /**
     * Used by loadMoreRecentData only; initData branches on categoryId instead of passing null.
     */
    private fun getCategoryId(): String? {
        return if (categoryId.isNotEmpty()) categoryId else null
    }

    /**
     * Shows the spinner, then reloads from page 1; the result callbacks in initData turn it off.
     */
    override fun onRefresh() {
        this.itemView.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        this.refreshContent()
    }

    /**
     * Puts the screen back to its loading state before fetching: hides the empty state, starts the
     * shimmer, resets the page and clears every adapter and the shared list. The clearing has to
     * happen first, or the de-duplicating appends in initGeneralNews would keep posts from before
     * the refresh.
     */
    private fun refreshContent() {
        itemView.findViewById<LoopingViewPager>(R.id.viewPager).removeAllViews()
        this.setEmptyState(false)
        this.setShimmerAnimationVisibility(true)
        // Without this reset a refresh after loading more would start from a later page.
        page = 1
        recentHomeAdapter.removeAllItems()
        recentHomeAdapter1.removeAllItems()
        recentHomeAdapter2.removeAllItems()
        recentHomeAdapter3.removeAllItems()
        recentHomeAdapter4.removeAllItems()
        recentHomeAdapter5.removeAllItems()
        recentAdapter.removeAllItems()
        generalNewsAdapter.removeAllItems()
        opinionAdapter.removeAllItems()
        // The always-true predicate removes every element, emptying the list.
        recentPostItems.removeAll { true }

        this.itemView.findViewById<RecyclerView>(R.id.rvRecentNewsEditors).visibility = View.GONE
        this.itemView.findViewById<LinearLayout>(R.id.viewWrapperOpinions).visibility = View.GONE
        this.itemView.findViewById<LinearLayout>(R.id.viewWrapper).visibility = View.GONE
        this.itemView.findViewById<LinearLayout>(R.id.viewWrapper1).visibility = View.GONE
        this.itemView.findViewById<LinearLayout>(R.id.viewWrapper2).visibility = View.GONE

        this.itemView.findViewById<LinearLayout>(R.id.publisherAdViewWrapper).visibility = View.GONE
        this.itemView.findViewById<LinearLayout>(R.id.k_copyright).visibility = View.GONE

        // Fetching starts only after the reset above, so its result lands in empty adapters.
        this.initData()
    }


    /**
     * Posts to the UI thread so callers on other threads can use it; nothing happens when the
     * activity is gone, and view!! throws if the view is destroyed before the post runs.
     */
    internal fun setShimmerAnimationVisibility(isVisible: Boolean) {
        activity?.runOnUiThread {
            if (isVisible) {
                view!!.findViewById<ShimmerFrameLayout>(R.id.mShimmerRecentNewsContainer).visibility = View.VISIBLE
                view!!.findViewById<ShimmerFrameLayout>(R.id.mShimmerRecentNewsContainer).startShimmer()
            } else {
                view!!.findViewById<ShimmerFrameLayout>(R.id.mShimmerRecentNewsContainer).stopShimmer()
                view!!.findViewById<ShimmerFrameLayout>(R.id.mShimmerRecentNewsContainer).visibility = View.GONE
            }
        }
    }

    /**
     * Only the more button is handled; it shows the spinner and requests the next page.
     */
    override fun onClick(v: View) {
        if (v == this.itemView.findViewById<Button>(R.id.btnMore)) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
            this.loadMoreRecentData()
        }
    }

    /**
     * Shows the more button when the user scrolls down to the bottom and the list's last item is
     * on screen.
     */
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val view = v.getChildAt(v.childCount - 1)
        if (view != null) {
            // Bottom is reached when scrollY covers the content height minus the viewport: with
            // content 3000 px tall and a viewport of 1200 px, any downward scroll to 1800 or more
            // passes.
            if (scrollY >= view.measuredHeight - v.measuredHeight && scrollY > oldScrollY) {
                val visibleItemCount = recentManager.childCount
                val totalItemCount = recentManager.itemCount
                val firstVisibleItem = recentManager.findFirstVisibleItemPosition()
                // With 20 items, first visible position 0 and 20 laid-out children, 0 + 20 >= 20
                // counts as the end of the list.
                if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                    // Home mode is left out, so its more button stays hidden.
                    if (categoryId.isNotEmpty()) {
                        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                        this.view!!.findViewById<Button>(R.id.btnMore).visibility = View.VISIBLE
                    }
                }

            }
        }
    }

    /**
     * Shows either the scrolling content or the empty container, never both; the log tag is only a
     * label.
     */
    private fun setEmptyState(isVisible: Boolean) {
        Log.e("OkHttp","setEmptyState " + isVisible)
        if (isVisible) {
            this.itemView.findViewById<NestedScrollView>(R.id.nestedParent).visibility = View.GONE
            this.itemView.findViewById<LinearLayout>(R.id.emptyStateContainer).visibility = View.VISIBLE
        } else {
            this.itemView.findViewById<NestedScrollView>(R.id.nestedParent).visibility = View.VISIBLE
            this.itemView.findViewById<LinearLayout>(R.id.emptyStateContainer).visibility = View.GONE
        }
    }

    /**
     * Hides the section when its list is empty, and shows it again when a later result is not.
     */
    private fun hideRecentNews(isEmpty: Boolean) {
        // The header text and the section layout always switch together.
        if (isEmpty) {
            this.itemView.findViewById<TextView>(R.id.tvRecentNewsViewAll).visibility = View.GONE
            this.itemView.findViewById<RelativeLayout>(R.id.rlRecentNews).visibility = View.GONE
        } else {
            this.itemView.findViewById<TextView>(R.id.tvRecentNewsViewAll).visibility = View.VISIBLE
            this.itemView.findViewById<RelativeLayout>(R.id.rlRecentNews).visibility = View.VISIBLE
        }
    }

    /**
     * Declared inside the fragment, so it is callable only within it; it fills a new
     * DisplayMetrics from the activity's default display.
     */
    fun Activity.displayMetrics(): DisplayMetrics {
        return DisplayMetrics().apply {
            windowManager.defaultDisplay.getMetrics(this)
        }
    }

    companion object {

        fun newInstance(categoryId: String, categoryName: String): FilterFragment {

            val filterFragment = FilterFragment()

            val bundle = Bundle()
            bundle.putString("categoryId", categoryId)
            bundle.putString("categoryName", categoryName)
            filterFragment.arguments = bundle

            return filterFragment
        }
    }
}
