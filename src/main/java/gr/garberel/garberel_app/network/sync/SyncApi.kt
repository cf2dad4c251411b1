/*
 * Starts the category, user and menu syncs and reports only the category result to the caller.
 */
package gr.garberel.garberel_app.network.sync

import android.content.Context
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.interfaces.ResultListener

object SyncApi {
  fun sync(context: Context, listener: ResultListener<Boolean>?) {
    SyncCategory.sync(context, object: ResultListener<Boolean> {
      override fun onResult(value: Boolean?) {
        // After the category sync, whether it succeeded or not, tags, notification posts,
        // bookmarks and users are reloaded into InMemory before the listener is called.
        InMemory.loadTag(context)
        InMemory.loadNotificationPosts(context)
        InMemory.loadBookmark(context)
        InMemory.loadUsers(context)
        listener?.onResult(value)
      }
    })
    // The results of the user and menu syncs are ignored.
    SyncUsers.sync(context, object: ResultListener<Boolean> {
      override fun onResult(value: Boolean?) {

      }
    })
    SyncMenu.sync(context, object : ResultListener<Boolean> {
      override fun onResult(value: Boolean?) {

      }
    })
  }
}
