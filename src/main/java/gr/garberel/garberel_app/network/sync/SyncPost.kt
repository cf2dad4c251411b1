/*
 * Fetches posts from the remote PostsService and hands each outcome to a ResultListener, with one
 * entry point per query: a single post, a category page, the home feed, favorite categories and a
 * keyword search. Each method leaves the calling thread with doAsync, builds the service from
 * RetrofitClientInstance's sticky Retrofit instance and enqueues the call, so results arrive later
 * through the listener. Single-item methods report null and list methods report an empty list when
 * the body is missing or handling throws. Only the favorite query keeps state across callbacks.
 */
package gr.garberel.garberel_app.network.sync

import android.content.Context
import gr.garberel.garberel_app.database.Config
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.extensions.Result
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.PostsService
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.network.dto.HomeItem
import gr.garberel.garberel_app.network.dto.PostItem
import org.jetbrains.anko.doAsync
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The object holds no fields; the only state carried between callbacks is local to each
 * getPostsFavoriteList call.
 */
object SyncPost {

    /**
     * @param postId the id of post
     */
    fun getPostById(context: Context, postId: String, listener: ResultListener<PostItem>?) {
        // If getRetrofitStickyInstance or create yields null, the safe-call chain simply ends and
        // the listener receives no call at all.
        doAsync {
            RetrofitClientInstance.getRetrofitStickyInstance(context)
                ?.create(PostsService::class.java)
                ?.getPostsById(postId)
                ?.enqueue(object : Callback<PostItem> {
                    // Every HTTP reply lands here, error statuses included; Retrofit's body() is
                    // null for unsuccessful responses, so the !! throws and the catch reports null
                    // instead of a post.
                    override fun onResponse(call: Call<PostItem>, response: Response<PostItem>) {
                        Result.invoke(call, response).let {
                            try {
                                listener?.onResult(it.response.body()!!)
                            } catch (e: Exception) {
                                listener?.onResult(null)
                            }
                        }
                    }

                    // Only a Result.Success from Result.invoke carries a response worth reading;
                    // any other outcome is reported as null.
                    override fun onFailure(call: Call<PostItem>, error: Throwable) {
                        Result.invoke(call, error).let {
                            if (it is Result.Success<PostItem>) {
                                try {
                                    listener?.onResult(it.response.body()!!)
                                } catch (e: Exception) {
                                    listener?.onResult(null)
                                }
                            } else {
                                listener?.onResult(null)
                            }
                        }
                    }
                })
        }
    }

    /**
     * @param page the page whose results will make up the resulting array.
     */
    fun getPostsList(context: Context, categoryId: String?, page: Int, listener: ResultListener<List<PostItem>>?) {
        doAsync {
            RetrofitClientInstance.getRetrofitStickyInstance(context)
                ?.create(PostsService::class.java)
                ?.let { service ->
                    categoryId?.let {
                        service.getPostsList(it, page)
                            ?.enqueue(object : Callback<List<PostItem>> {
                                override fun onResponse(call: Call<List<PostItem>>, response: Response<List<PostItem>>) {
                                    Result.invoke(call, response).let {
                                        try {
                                            var list = arrayListOf<PostItem>()
                                            // A null or empty body keeps the fresh empty list, so
                                            // this callback reports an empty list rather than
                                            // null.
                                            if (it.response.body()?.isNotEmpty() == true) {
                                                // The cast reuses the deserialized list only when
                                                // its runtime type is ArrayList; otherwise the
                                                // ClassCastException falls into the catch and an
                                                // empty list is reported.
                                                list = it.response.body() as ArrayList<PostItem>
                                            }
                                            listener?.onResult(list)
                                        } catch (e: Exception) {
                                            listener?.onResult(arrayListOf())
                                        }
                                    }
                                }

                                override fun onFailure(call: Call<List<PostItem>>, error: Throwable) {
                                    Result.invoke(call, error).let {
                                        // Non-Success outcomes also report an empty list, so
                                        // callers see the same empty result for no posts and for a
                                        // failed request.
                                        var list = arrayListOf<PostItem>()
                                        if (it is Result.Success<List<PostItem>>) {
                                            try {
                                                if (it.response.body()?.isNotEmpty() == true) {
                                                    list = it.response.body() as ArrayList<PostItem>
                                                }
                                                listener?.onResult(list)
                                            } catch (e: Exception) {
                                                listener?.onResult(arrayListOf())
                                            }
                                        } else {
                                            listener?.onResult(arrayListOf())
                                        }
                                    }
                                }
                            })
                    }
                }
        }
    }


    fun getPostsHomeList(context: Context, listener: ResultListener<HomeItem>?) {
        doAsync {
            RetrofitClientInstance.getRetrofitStickyInstance(context)
                ?.create(PostsService::class.java)
                ?.getHomePosts()
                ?.enqueue(object : Callback<HomeItem> {
                    // Same pattern as getPostById: a missing body makes the !! throw, and the
                    // catch reports null.
                    override fun onResponse(call: Call<HomeItem>, response: Response<HomeItem>) {
                        Result.invoke(call, response).let {
                            try {
                                listener?.onResult(it.response.body()!!)
                            } catch (e: Exception) {
                                listener?.onResult(null)
                            }
                        }
                    }

                    override fun onFailure(call: Call<HomeItem>, error: Throwable) {
                        // Only a Success result with a non-null body yields a HomeItem; every
                        // other outcome yields null.
                        Result.invoke(call, error).let {
                            if (it is Result.Success<HomeItem>) {
                                try {
                                    listener?.onResult(it.response.body()!!)
                                } catch (e: Exception) {
                                    listener?.onResult(null)
                                }
                            } else
                                listener?.onResult(null)
                        }
                    }
                })
        }
    }

    fun getPostsFavoriteList(context: Context, listener: ResultListener<List<PostItem>>?) {
        doAsync {
            // An empty saved category list is answered at once with an empty list, and
            // return@doAsync leaves the background block before any request is built.
            val myCategoryList = InMemory.getMyCategoryList(context).takeIf { it.isNotEmpty() } ?: run {
                listener?.onResult(arrayListOf())
                return@doAsync
            }

            // postList and catCounter are captured by every callback created in this call, so they
            // live until the last response has been handled.
            val postList = mutableListOf<PostItem>()
            // Counts finished category requests; the result is delivered once the last one arrives
            var catCounter = 1
            // One first-page request per category is enqueued without waiting for the previous
            // one; replies may come back in any order, so postList gathers posts in arrival order
            // rather than category order.
            myCategoryList.forEach { category ->
                RetrofitClientInstance.getRetrofitStickyInstance(context)
                    ?.create(PostsService::class.java)
                    ?.getPostsList("https://www.daily-news.example/" + category.slug, 1)
                    ?.enqueue(object : Callback<List<PostItem>> {
                        override fun onResponse(call: Call<List<PostItem>>, response: Response<List<PostItem>>) {
                            Result.invoke(call, response).also {
                                try {
                                    if (it.response.body()?.isNotEmpty() == true) {
                                        postList.addAll(it.response.body() as ArrayList<PostItem>)
                                    }
                                    // catCounter is compared before its increment, so with three
                                    // categories the callbacks see 1, 2 and 3, and only the third,
                                    // where 3 equals size, delivers postList.
                                    if (catCounter == myCategoryList.size) {
                                        listener?.onResult(postList)
                                    }
                                } catch (e: Exception) {
                                    listener?.onResult(arrayListOf())
                                }
                            }
                            // The increment sits after the try/catch, so a reply whose handling
                            // threw still counts toward the total.
                            catCounter++
                        }

                        override fun onFailure(call: Call<List<PostItem>>, error: Throwable) {
                            Result.invoke(call, error).also {
                                if (it is Result.Success<List<PostItem>>) {
                                    try {
                                        if (it.response.body()?.isNotEmpty() == true) {
                                            postList.addAll(it.response.body() as ArrayList<PostItem>)
                                        }
                                        if (catCounter == myCategoryList.size) {
                                            listener?.onResult(postList)
                                        }
                                    } catch (e: Exception) {
                                        listener?.onResult(arrayListOf())
                                    }
                                } else if (catCounter == myCategoryList.size) {
                                    // A failed category adds nothing; the last callback still
                                    // delivers what the others collected.
                                    listener?.onResult(postList)
                                }
                            }
                            // Failed requests are counted as well, so one category that never
                            // answers successfully does not hold back delivery of the others.
                            catCounter++
                        }
                    })
            }
        }
    }

    /**
     * @param search the keywords you would like to search for.
     * @param page the page whose results will make up the resulting array.
     */
    fun getPostsSearch(context: Context, search: String, tags: Int?, page: Int = 1,
                       perPage: Int = Config.numberOfItemPerPage, listener: ResultListener<List<PostItem>>?) {
        // The page argument is forwarded to the service; an unsuccessful call or unreadable body
        // ends in an empty list.
        doAsync {
            RetrofitClientInstance.getRetrofitStickyInstance(context)
                ?.create(PostsService::class.java)
                ?.getPostsSearch(search, page)
                ?.enqueue(object : Callback<List<PostItem>> {
                    override fun onResponse(call: Call<List<PostItem>>, response: Response<List<PostItem>>) {
                        Result.invoke(call, response).let {
                            try {
                                var list = arrayListOf<PostItem>()
                                if (it.response.body()?.isNotEmpty() == true) {
                                    list = it.response.body() as ArrayList<PostItem>
                                    // Posts are reordered in place by ascending id before
                                    // delivery, for example ids 42, 7, 19 become 7, 19, 42.
                                    list.sortBy { post -> post.id }
                                }
                                listener?.onResult(list)
                            } catch (e: Exception) {
                                listener?.onResult(arrayListOf())
                            }
                        }
                    }

                    override fun onFailure(call: Call<List<PostItem>>, error: Throwable) {
                        Result.invoke(call, error).let {
                            // Only a Success result is read and sorted like the onResponse path;
                            // any other outcome yields an empty list.
                            if (it is Result.Success<List<PostItem>>) {
                                try {
                                    var list = arrayListOf<PostItem>()
                                    if (it.response.body()?.isNotEmpty() == true) {
                                        list = it.response.body() as ArrayList<PostItem>
                                        list.sortBy { post -> post.id }
                                    }
                                    listener?.onResult(list)
                                } catch (e: Exception) {
                                    listener?.onResult(arrayListOf())
                                }
                            } else
                                listener?.onResult(arrayListOf())
                        }
                    }
                })
        }
    }
}
