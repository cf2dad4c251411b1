/*
 * Returns one media item by id. It is served from InMemory when cached; otherwise it is fetched
 * from the server and then cached. The listener gets the item, or null when the request fails or
 * the body cannot be read.
 */
package gr.garberel.garberel_app.network.sync

import android.content.Context
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.MediaService
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.network.dto.MediaItem
import org.jetbrains.anko.doAsync
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object SyncMedia {
  fun getMediaById(id: Int, context: Context, listener: ResultListener<MediaItem>?) {
    doAsync {
      val service = RetrofitClientInstance.getRetrofitInstance(context)?.create(MediaService::class.java)
      val inMemoryMedia = InMemory.getMediaById(id)

      if (inMemoryMedia != null) {
        listener?.onResult(inMemoryMedia)
      } else {
        // The id is sent as a string. Without a service, nothing is requested and the listener is
        // not called.
        service?.getMediaById(id.toString())?.enqueue(object : Callback<MediaItem> {
          override fun onFailure(call: Call<MediaItem>, error: Throwable) {
            listener?.onResult(null)
          }

          override fun onResponse(call: Call<MediaItem>, response: Response<MediaItem>) {
            try {
              // A null body makes this cast throw, and the catch turns that into a null result.
              val item: MediaItem = response.body() as MediaItem
              InMemory.addMedia(context, item)
              listener?.onResult(item)
            } catch (e: Exception) {
              listener?.onResult(null)
            }
          }
        })
      }
    }
  }
}
