/*
 * Hosts a web page inside a fragment. The URL comes from the "webUrl" intent extra and is passed
 * to WebFragment, which is placed in the account container. The activity also acts as
 * OpenPostListener: it fetches a post by its URL and opens it when one is found. Its back button
 * performs ordinary back navigation.
 */
package gr.garberel.garberel_app.activities

import android.os.Bundle
import android.view.View

import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.activities.common.BaseActivity
import gr.garberel.garberel_app.extensions.replaceFragment
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.fragments.WebFragment
import gr.garberel.garberel_app.interfaces.OpenPostListener
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost

import kotlinx.android.synthetic.main.activity_account.*

class WebActivity : BaseActivity(), View.OnClickListener,
    OpenPostListener {

    private var webUrl: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account)

        // This is null when the starting intent carries no "webUrl" extra.
        webUrl = intent.getStringExtra("webUrl")

        initLayout()
        initListeners()
        initValues()
    }


    override fun isLogged(): Boolean {
        if (true) {
            finish()
            startActivity(intent)
        }
        return super.isLogged()
    }

    private fun initValues() {

    }

    private fun initLayout() {
        // Kotlin's toString on a null String gives the text "null", so a missing extra reaches the
        // fragment as that word instead of as null.
        replaceFragment(WebFragment.newInstance(webUrl.toString()), (R.id.account_container))
    }


    private fun initListeners() {
        ivBack.setOnClickListener(this)
    }

    /**
     * *********************************************************************************************
     * The on click callback.
     * *********************************************************************************************
     */
    override fun onClick(v: View) {
        if (v == ivBack) {
            onBackPressed()
        }
    }

    override fun openPost(view: View, item: PostItem) {

        // Looks the post up by URL through SyncPost; only a non-null result opens the post screen,
        // and a null result does nothing.
        SyncPost.getPostById(view.context, item.url, object : ResultListener<PostItem> {
            override fun onResult(value: PostItem?) {
                if (value != null) {
                    view.openPostActivityNew(view.context, value )
                }
            }
        })
    }

}
