/*
 * Runs the start-up sync, then decides from the launch intent whether a post should open on top of
 * the main screen. The post is fetched first only when fcm_notification is "Y" and click_action
 * holds a URL. Either way openMainScreen starts NavigationActivity, stacks PostActivity above it
 * when a post was found, and finishes the splash so Back does not return to it.
 */
package gr.garberel.garberel_app.activities

import android.content.Intent
import android.os.Bundle
import gr.garberel.garberel_app.activities.common.BaseActivity
import gr.garberel.garberel_app.activities.common.NavigationActivity
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncApi
import gr.garberel.garberel_app.network.sync.SyncPost

/**
 * The app's start: syncs categories, users and menus, then opens the main screen. Opened from a
 * push notification, it then opens the post that the notification links to.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A failed sync reports false after falling back to the stored data, so the main screen
        // opens either way.
        SyncApi.sync(applicationContext, object : ResultListener<Boolean> {
            override fun onResult(value: Boolean?) {
                val postUrl = intent.getStringExtra("click_action")
                // Example: fcm_notification "Y" with an empty click_action skips the fetch and
                // opens only the main screen.
                if (intent.getStringExtra("fcm_notification") == "Y" && !postUrl.isNullOrEmpty()) {
                    SyncPost.getPostById(applicationContext, postUrl, object : ResultListener<PostItem> {
                        override fun onResult(value: PostItem?) {
                            // A null post still opens the main screen alone.
                            openMainScreen(value)
                        }
                    })
                } else {
                    openMainScreen(null)
                }
            }
        })
    }

    private fun openMainScreen(post: PostItem?) {
        val intents = arrayListOf(Intent(this, NavigationActivity::class.java))
        if (post != null) {
            intents.add(Intent(this, PostActivity::class.java).putExtra("postItem", gson.toJson(post)))
        }
        // Both intents start as one back stack, so Back from the post lands on NavigationActivity.
        // The post travels as Gson JSON in the postItem extra.
        startActivities(intents.toTypedArray())
        finish()
    }
}
