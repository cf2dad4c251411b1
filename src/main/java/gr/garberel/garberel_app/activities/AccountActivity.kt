/*
 * Hosts an AccountFragment inside account_container and serves as its listener, including for
 * opening posts. The back arrow triggers back navigation, and a selected post is reloaded by its
 * URL before the post screen opens.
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
import gr.garberel.garberel_app.fragments.AccountFragment
import gr.garberel.garberel_app.interfaces.AccountFragmentListener
import gr.garberel.garberel_app.interfaces.OpenPostListener
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.PostsService
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost

class AccountActivity : BaseActivity(), View.OnClickListener, AccountFragmentListener, OpenPostListener {


    /**
     * Created on first use; stays null when getRetrofitStickyInstance returns null, because the
     * safe call then skips create.
     */
    private val postService: PostsService? by lazy {
        RetrofitClientInstance.getRetrofitStickyInstance(this)?.create(PostsService::class.java)
    }


    private var page = 1
    private val perPage = Config.numberOfItemPerPage


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        initLayout()
        // Runs after setContentView so that findViewById can find ivBack in the inflated layout.
        initListeners()
        initValues()
    }

    private fun initLayout() {
        replaceFragment(AccountFragment.newInstance(), R.id.account_container)
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    }

    override fun AccountFragmentBehavior() {
    }

    /**
     * Matches the clicked view against ivBack by equality; any other view does nothing.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<ImageView>(R.id.ivBack) -> onBackPressed()
        }
    }

    override fun openPost(view: View, item: PostItem) {
        // The clicked item is not opened as is: SyncPost fetches it again by URL, and only a
        // non-null result opens the post screen with the view's context.
        SyncPost.getPostById(view.context, item.url, object : ResultListener<PostItem> {
            override fun onResult(value: PostItem?) {
                if (value != null)
                    view.openPostActivityNew(view.context, value)
            }
        })
    }


    private fun initValues() {

    }

    private fun loadData() {
    }

}
