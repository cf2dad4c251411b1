/*
 * Reads the search text from the intent, shows it as the title and asks SyncPost for matching
 * posts, which come back through a ResultListener into showResults. The screen reuses the category
 * layout. It hides the newspaper icon and turns off pull to refresh, because a search loads only
 * once. The shimmer container is hidden only in showResults, so it stays as the layout sets it
 * until the answer arrives.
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
import gr.garberel.garberel_app.adapters.GeneralNewsAdapter
import gr.garberel.garberel_app.extensions.openMainPage
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost

/**
 * The posts found for the "searchChars" extra; a tapped row opens its post.
 */
class SearchActivity : BaseActivity() {

    private lateinit var adapter: GeneralNewsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        // A missing extra becomes an empty query rather than null, so the title and the request
        // both get a string.
        val searchChars = intent.getStringExtra("searchChars") ?: ""
        findViewById<TextView>(R.id.tvTitle).text = searchChars
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.tvToolbarLogo).setOnClickListener { openMainPage() }
        findViewById<ImageView>(R.id.ivNewspaper).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false

        // Starts with an empty list, which showResults replaces.
        adapter = GeneralNewsAdapter(ArrayList(), 2)
        findViewById<RecyclerView>(R.id.rvItems).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvItems).adapter = adapter

        SyncPost.getPostsSearch(applicationContext, searchChars, null, listener = object : ResultListener<List<PostItem>> {
            override fun onResult(value: List<PostItem>?) {
                // A null result is treated as no matches, so a failed request still leaves the
                // shimmer and shows the empty state.
                showResults(value ?: emptyList())
            }
        })
    }

    /**
     * Every answer sets the three views together. An empty list hides the header and the list and
     * shows emptyPostsContainer, and any posts do the reverse. The adapter gets its own ArrayList
     * copy of the posts.
     */
    private fun showResults(posts: List<PostItem>) {
        findViewById<ShimmerFrameLayout>(R.id.mShimmerViewContainer).visibility = View.GONE
        adapter.setData(ArrayList(posts))
        val isEmpty = posts.isEmpty()
        findViewById<LinearLayout>(R.id.view_all_header).visibility = if (isEmpty) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.rvItems).visibility = if (isEmpty) View.GONE else View.VISIBLE
        findViewById<ConstraintLayout>(R.id.emptyPostsContainer).visibility = if (isEmpty) View.VISIBLE else View.GONE
    }
}
