/*
 * Resolves a tag by id, answering from the InMemory cache when it holds the tag and otherwise
 * fetching it through TagService and caching it. The listener gets the tag, or null when the fetch
 * fails or the body can't be read as a Tag.
 */
package gr.garberel.garberel_app.network.sync

import android.content.Context
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.extensions.Result
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.network.TagService
import gr.garberel.garberel_app.network.dto.Tag
import org.jetbrains.anko.doAsync
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object SyncTags {

    fun getTagById(id: String, context: Context, listener: ResultListener<Tag>?) {
        doAsync {
            val retrofitClient = RetrofitClientInstance.getRetrofitInstance(context)
            val service = retrofitClient?.create(TagService::class.java)
            // A cache hit answers at once on the background thread, while a fetched tag arrives on
            // Retrofit's callback, so the listener's thread depends on the path taken.
            val tag = InMemory.getTagById(id)
            if (tag != null) {
                listener?.onResult(tag)
            } else {
                // On a cache miss with no service, the listener is never called.
                if (service != null) {
                    val call = service.getTagById(id.toString())

                    call?.enqueue(object : Callback<Tag> {
                        override fun onResponse(call: Call<Tag>, response: Response<Tag>) {
                            val result = Result.Success(call, response)
                            when (result) {
                                is Result.Success<*> -> {
                                    try {
                                        // An error status leaves body null, and casting null to
                                        // Tag throws. For example, a not-found reply ends in the
                                        // catch with null and caches nothing.
                                        val tag = result.response.body() as Tag
                                        // Cached before the listener hears of it, so a later
                                        // request for the same id is answered from InMemory
                                        // without a call.
                                        InMemory.addTag(context, tag)
                                        listener?.onResult(tag)
                                    } catch (e: Exception) {
                                        listener?.onResult(null)
                                    }
                                }
                            }
                        }

                        override fun onFailure(call: Call<Tag>, error: Throwable) {
                            val result = Result.Failure(call, error)
                            when (result){
                                is Result.Success<*> -> {
                                    try {
                                        val tag = result.response.body() as Tag
                                        InMemory.addTag(context, tag)
                                        listener?.onResult(tag)
                                    } catch (e : Exception) {
                                        listener?.onResult(null)
                                    }
                                }
                                is Result.Failure -> {
                                    listener?.onResult(null)
                                }
                            }
                        }
                    })
                }
            }

        }
    }
}
