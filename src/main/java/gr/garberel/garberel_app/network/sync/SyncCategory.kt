/*
 * Fetches the category list from the server on a background thread and caches it both in InMemory
 * and in Preference storage. On a failed call or a null body, it loads the stored categories and
 * reports false. On success, it reports true.
 */
package gr.garberel.garberel_app.network.sync

import android.content.Context
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.CategoryService
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.network.dto.Category
import org.jetbrains.anko.doAsync
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

object SyncCategory {
  /**
   * Only ever set to 0, so every request asks for page 0.
   */
  private var pageNumber = 0
  /**
   * Buffer kept between calls and cleared at the end of each callback, so the next sync starts
   * empty.
   */
  private val categories = ArrayList<Category>()

  fun sync(context: Context, listener: ResultListener<Boolean>?) {
    // If no service can be built, no request is sent and the listener is never called.
    val service = RetrofitClientInstance.getRetrofitStickyInstance(context)?.create(CategoryService::class.java)
    doAsync {
        service?.getCategoryList(pageNumber)?.enqueue(object : Callback<List<Category>> {
          override fun onFailure(call: Call<List<Category>>, error: Throwable) {
            // Fall back to the categories stored locally
            pageNumber = 0
            Preference(context).loadCategories()
            categories.clear()
            listener?.onResult(false)
          }

          // An error status has no body and is handled as a failure.
          override fun onResponse(call: Call<List<Category>>, response: Response<List<Category>>) {
            // A null body returns through onFailure, so the cache is left alone and the listener
            // gets false once.
            categories.addAll(response.body() ?: return onFailure(call, HttpException(response)))
            pageNumber = 0
            InMemory.setCategoryList(categories)
            Preference(context).persistCategories(categories)
            categories.clear()
            listener?.onResult(true)
          }
        })
    }
  }
}
