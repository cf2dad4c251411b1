/*
 * Hosts a GameFragment in the account layout's container, together with a back button, and opens
 * posts on request through openPost. onCreate sets the layout and then calls initLayout,
 * initListeners and initValues, but only the first two of these do any work. openPost fetches the
 * post again by its URL through SyncPost and opens it only when the result is non-null.
 */
package gr.garberel.garberel_app.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.activities.common.BaseActivity
import gr.garberel.garberel_app.database.Config
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.extensions.replaceFragment
import gr.garberel.garberel_app.fragments.GameFragment
import gr.garberel.garberel_app.interfaces.GameFragmentListener
import gr.garberel.garberel_app.interfaces.OpenPostListener
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.PostsService
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost

class GamesActivity : BaseActivity(), View.OnClickListener, GameFragmentListener,OpenPostListener {

    private val postService by lazy { RetrofitClientInstance.getRetrofitStickyInstance(this)?.create(PostsService::class.java) }
    private var page = 1
    private val perPage = Config.numberOfItemPerPage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        initLayout()
        initListeners()
        initValues()
    }

    private fun initValues() {
    }

    private fun loadData() {

    }

    private fun initLayout() {
        // Installs a new GameFragment in account_container each time onCreate runs.
        replaceFragment(GameFragment.newInstance(), R.id.account_container)
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Only the back arrow is handled; any other click does nothing.
        when (v) {
            findViewById<ImageView>(R.id.ivBack) -> onBackPressed()
        }
    }


    override fun GameFragmentBehavior() {

    }

    override fun openPost(view: View, item: PostItem) {
        // A post opens only when the lookup by URL returns a non-null PostItem; otherwise the tap
        // has no effect.
        SyncPost.getPostById(view.context, item.url, object : ResultListener<PostItem> {
            override fun onResult(value: PostItem?) {
                value?.let {
                    view.openPostActivityNew(view.context, it)
                }
            }
        })
    }
}
