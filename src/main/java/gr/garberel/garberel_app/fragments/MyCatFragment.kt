/*
 * Shows a list of posts for the user's chosen categories, with pull-to-refresh, a button for
 * loading more, and a category picker dialog. onViewCreated sets up the list and listeners, then
 * calls refreshContent, which clears all state before initData fetches the favorite posts. Results
 * are merged into recentPostItems, sorted by id, trimmed, and passed to generalNewsAdapter, or the
 * empty-category view is shown instead. Scrolling to the bottom reveals btnMore when a category id
 * is set, and tapping it fetches the next page. Saving a new category choice in the dialog starts
 * a full refresh.
 */
package gr.garberel.garberel_app.fragments

import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.GeneralNewsAdapter
import gr.garberel.garberel_app.adapters.RecentNewsAdapter
import gr.garberel.garberel_app.database.Config
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.interfaces.ChooseCategoryDialogListener
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.utils.ChooseCategoryDialog
import kotlinx.android.synthetic.main.fragment_mycat.*
import kotlinx.android.synthetic.main.fragment_mycat.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.doAsync

class MyCatFragment : Fragment(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener,
    NestedScrollView.OnScrollChangeListener, ChooseCategoryDialogListener {

    internal lateinit var generalNewsAdapter: GeneralNewsAdapter
    internal lateinit var recentAdapter: RecentNewsAdapter
    /**
     * Shared by initPersonalNews and loadMoreRecentData, and emptied by refreshContent.
     */
    internal var recentPostItems: ArrayList<PostItem> = ArrayList()
    private val prefs: Preference by lazy { Preference(requireContext()) }
    private lateinit var recentManager: GridLayoutManager
    lateinit var itemView: View
    private var categoryId = ""
    /**
     * Reset to 1 on refresh and pre-incremented per load-more request, so the first tap asks for
     * page 2, the next for page 3.
     */
    private var page = 1
    private lateinit var categoryName: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        categoryId = arguments?.getString("categoryId")!!.replace("www.", "")
        categoryName = arguments?.getString("categoryName", "").toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?  {
        itemView = inflater.inflate(R.layout.fragment_mycat, container, false)
        return itemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initLayout()
        initListeners()
        refreshContent()
    }

    private fun initLayout() {
        recentAdapter = RecentNewsAdapter(arrayListOf())
        generalNewsAdapter = GeneralNewsAdapter(arrayListOf())
        // A span count of 1 lays the grid out as a single column.
        recentManager = GridLayoutManager(itemView.context, 1)
        rvRecentNews.layoutManager = recentManager
        // Only generalNewsAdapter is attached to the list; recentAdapter receives the same data
        // but is not shown here.
        rvRecentNews.adapter = generalNewsAdapter
        rvRecentNews.setHasFixedSize(true)
    }

    private fun initListeners() {
        ivAddCat.setOnClickListener(this)
        ivMoreCat.setOnClickListener(this)
        tvMoreCat.setOnClickListener(this)
        btnMore.setOnClickListener(this)
        swipeRefresh.setOnRefreshListener(this)
        nestedParent.setOnScrollChangeListener(this)
    }

    private fun initData() {

        GlobalScope.launch(Dispatchers.Main) {

            delay(500)
            // The result callback touches views, so a fragment detached during the wait, or whose
            // view is gone when the result arrives, loads nothing.
            SyncPost.getPostsFavoriteList(context ?: return@launch, object : ResultListener<List<PostItem>> {
                override fun onResult(value: List<PostItem>?) {
                    view ?: return

                    // Elvis binds tighter than the comparison, so a null list counts as size 0 and
                    // shows the empty state.
                    if (value?.size?: 0 > 0) {
                        // btnMore is shown again only by onScrollChange.
                        view!!.btnMore.visibility = View.GONE
                        initPersonalNews(value!!)
                    } else {
                        setEmptyCatState(true)
                    }
                    setShimmerAnimationVisibility(false)
                    itemView.swipeRefresh.isRefreshing = false
                }
            })

        }
    }

    internal fun initPersonalNews(value: List<PostItem>?) {

        // Worked example: with a slider count of 5 and 20 merged items, the trim below keeps
        // indices 5 to 14, which is 10 items. With 3 items the range is 3 to 3, which is empty. A
        // count of 15 or more always leaves nothing.
        var size = Config.numberOfItemForSlider
        if (size > 15) {
            size = 15
        }

        if (value != null) {
            for (item in value) {
                if (!recentPostItems.contains(item))
                    recentPostItems.add(item)
            }

            if (recentPostItems.size > 1) {
                // Ids are parsed as Int. Items with a null id compare lowest, so they sort last.
                recentPostItems.sortByDescending { it.id?.toInt() }
            }

            // Skip the items shown in the slider
            recentPostItems = ArrayList(recentPostItems.subList(minOf(size, recentPostItems.size), minOf(15, recentPostItems.size)))
        }

        generalNewsAdapter.setData(recentPostItems)

        // An empty adapter hides the list and shows the empty views. Otherwise the reverse
        // happens.
        hidePersonalNews(generalNewsAdapter.itemCount == 0)
    }

    private fun loadMoreRecentData() {

        doAsync {
            // This runs on a doAsync background thread. requireContext throws if the fragment has
            // been detached by then.
            SyncPost.getPostsList(
                requireContext(),
                categoryId = getCategoryId(),
                page = ++page,
                listener = object : ResultListener<List<PostItem>> {
                    override fun onResult(value: List<PostItem>?) {

                        // New items are appended after the existing ones, skipping any that are
                        // equal. Unlike initPersonalNews, there is no sort or trim here.
                        if (value != null) {
                            for (item in value) {
                                if (!recentPostItems.contains(item))
                                    recentPostItems.add(item)
                            }
                        }
                        recentAdapter.setData(recentPostItems)
                        generalNewsAdapter.setData(recentPostItems)

                        // The button's click set the refresh spinner on, and this turns it off
                        // once the page arrives.
                        itemView.swipeRefresh.isRefreshing = false
                    }
                })
        }


    }


    override fun onRefresh() {
        itemView.swipeRefresh.isRefreshing = true
        refreshContent()
    }

    private fun refreshContent() {
        setShimmerAnimationVisibility(true)
        // Page and lists are cleared before initData runs, so the results are not merged with
        // items from an earlier load.
        page = 1
        generalNewsAdapter.removeAllItems()
        recentAdapter.removeAllItems()
        recentPostItems.removeAll { true }
        initData()
    }

    internal fun setShimmerAnimationVisibility(visibility: Boolean) {

        // Posting to the UI thread lets callbacks on any thread call this. With no activity
        // attached, nothing changes.
        activity?.runOnUiThread {
            if (visibility) {
                mShimmerRecentNewsContainer.visibility = View.VISIBLE
                mShimmerRecentNewsContainer.startShimmer()
            } else {
                mShimmerRecentNewsContainer.stopShimmer()
                mShimmerRecentNewsContainer.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View) {

        when {
            v == btnMore -> {
                itemView.swipeRefresh.isRefreshing = true
                loadMoreRecentData()
            }
            v == ivAddCat -> { loadCategoryPopup() }
            v == ivMoreCat -> { loadCategoryPopup() }
            v == tvMoreCat -> { loadCategoryPopup() }

        }
    }
    fun loadCategoryPopup() {
        // The array has 27 slots indexed like Config.listOfIncludedCategories, so that list must
        // not exceed 27 entries.
        var boolInclude = booleanArrayOf(false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false,false, false, false, false,false,
            false,false,false)

        val myCategories = prefs.loadMyCategories()
        // A slot is true when that category is among the saved ones.
        Config.listOfIncludedCategories.forEachIndexed { i, s ->
            boolInclude[i] = false
            if(myCategories.contains(s)) {
                boolInclude[i] = true
            }
        }

        // The dialog reports the final checks back through onCategoryItemChecked on this fragment.
        ChooseCategoryDialog(itemView.context, getString(R.string.choose_category), Config.listOfIncludedCategories.toTypedArray(), boolInclude, this)
    }

    /**
     * items is read by the same index as Config.listOfIncludedCategories, so it must be at least
     * as long.
     */
    override fun onCategoryItemChecked(items: BooleanArray) {

        var list = ArrayList<String>()

        Config.listOfIncludedCategories.forEachIndexed { i, s ->
            if(items[i]) {
                list.add(s)
            }
        }

        // The choice is saved before refreshContent runs, so the new fetch uses the updated
        // categories.
        prefs.persistMyCategories(list)

        refreshContent()
    }

    /**
     * An empty id is sent as null to the request.
     */
    private fun getCategoryId():String? {
        if (categoryId.isNotEmpty())
            return categoryId
        else
            return null
    }

    companion object {
        /**
         * Stores both strings in the arguments bundle that onCreate reads.
         */
        fun newInstance(categoryId: String, categoryName: String): MyCatFragment {
            val mFragment: MyCatFragment = MyCatFragment()
            val bundle = Bundle()
            bundle.putString("categoryId", categoryId)
            bundle.putString("categoryName", categoryName)
            mFragment.arguments = bundle

            return mFragment
        }
    }

    override fun onScrollChange(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // The bottom is reached when scrollY is at least the content height minus the viewport
        // height while scrolling down. For example, content of 3000 and a viewport of 1200 trigger
        // at a scrollY of 1800 or more.
        if (v.getChildAt(v.childCount - 1) != null) {
            if (scrollY >= v.getChildAt(v.childCount - 1)
                    .measuredHeight - v.measuredHeight && scrollY > oldScrollY
            ) {
                val childCount = recentManager.childCount
                val totalItemCount = recentManager.itemCount
                val firstVisibleItemPosition = recentManager.findFirstVisibleItemPosition()

                // This is true once the last adapter item is laid out.
                if (childCount + firstVisibleItemPosition >= totalItemCount) {
                    // btnMore appears only when the fragment has a category id.
                    if (categoryId.isNotEmpty()) {
                        view!!.swipeRefresh.isRefreshing = false
                        view!!.btnMore.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * A value of true hides the whole scroll container.
     */
    private fun setEmptyState(visibility: Boolean) {
        activity?.runOnUiThread {
            if (visibility) {
                nestedParent.visibility = View.GONE
            } else {
                nestedParent.visibility = View.VISIBLE
            }
        }
    }

    internal fun setEmptyCatState(visibility: Boolean) {
        // Logs at error level under the tag "OkHttp".
        Log.e("OkHttp","setEmptyCatState "+visibility)

        activity?.runOnUiThread {
            if (visibility) {
                itemView.emptyCatContainer.visibility = View.VISIBLE
            } else {
                itemView.emptyCatContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Passing true hides the list section, shows the empty-category container and hides the scroll
     * container. Passing false does the reverse.
     */
    private fun hidePersonalNews(visibility: Boolean) {

        if (visibility) {
            itemView.rlRecentNews.visibility = View.GONE
        } else {
            itemView.rlRecentNews.visibility = View.VISIBLE
        }
        setEmptyCatState(visibility)
        setEmptyState(visibility)
    }

    /**
     * This is a member extension, so it can only be called within this fragment. It fills the
     * metrics from the activity's default display.
     */
    fun Activity.displayMetrics(): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics
    }
}
