/*
 * Downloads two menu lists, the general one and the user's own, and stores each through
 * Preference, reloading the stored copy when a download fails. The service is built on the
 * caller's thread, then two independent calls are enqueued from a background block. Each callback
 * fills its list, persists it, clears it and reports to the listener. A listener can therefore be
 * told twice per sync, once per call, in either order, and a true from one says nothing about the
 * other. The two lists belong to the object, so overlapping syncs write into the same buffers.
 */
package gr.garberel.garberel_app.network.sync

import android.content.Context
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.extensions.Result
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.PostsService
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.network.dto.Menu
import org.jetbrains.anko.doAsync
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

object SyncMenu {

    /**
     * Scratch buffer for the general menu: it holds items only from the addAll to the clear, and
     * is empty between callbacks.
     */
    val menu_items = mutableListOf<Menu>()
    val user_menu_items = mutableListOf<Menu>()

    fun sync(context: Context, listener: ResultListener<Boolean>?) {
        // If no client or service can be made, nothing is enqueued and the listener is never
        // called.
        val retrofitClient = RetrofitClientInstance.getRetrofitPhysicalInstance(context)
        val service = retrofitClient?.create(PostsService::class.java)

        // enqueue is itself asynchronous, so the callbacks below run where Retrofit delivers them,
        // not inside this block.
        doAsync {
            if (service != null) {
                val call = service.getMenu()

                call?.enqueue(object : Callback<List<Menu>> {
                    override fun onResponse(call: Call<List<Menu>>, response: Response<List<Menu>>) {
                        // result is always built as Success, so the when below always takes its
                        // single branch.
                        val result = Result.Success(call, response)

                        when (result){

                            is Result.Success<*> -> {
                                // Fill, persist, then clear, so each stored menu holds only this
                                // response's items and never items from an earlier sync. An error
                                // status has no body and is handled as a failure.
                                menu_items.addAll(result.response.body() ?: return onFailure(call, HttpException(response)))
                                Preference(context).persistMenu(menu_items as ArrayList<Menu>)
                                menu_items.clear()
                                listener?.onResult(true)
                            }
                        }
                    }

                    override fun onFailure(call: Call<List<Menu>>, error: Throwable) {
                        val result = Result.Failure(call, error)
                        when (result){

                            is Result.Success<*> -> {
                                menu_items.addAll(result.response.body() as List<Menu>)
                                Preference(context).persistMenu(menu_items as ArrayList<Menu>)
                                menu_items.clear()
                                listener?.onResult(true)
                            }
                            is Result.Failure -> {
                                // On failure the stored menu is reloaded and false is reported, so
                                // false means the network copy was not saved.
                                Preference(context).loadMenu()
                                menu_items.clear()
                                listener?.onResult(false)
                            }
                        }
                    }
                })
            }

            // Enqueued straight after the general menu without waiting for it, so the two results
            // can arrive in any order.
            if (service != null) {
                val call_user = service.getUserMenu()

                call_user?.enqueue(object : Callback<List<Menu>> {
                    override fun onResponse(call: Call<List<Menu>>, response: Response<List<Menu>>) {
                        val result = Result.Success(call, response)

                        when (result){

                            is Result.Success<*> -> {
                                // Same fill, persist, clear order as the general menu, but into
                                // the user list and its own stored entry.
                                user_menu_items.addAll(result.response.body() ?: return onFailure(call, HttpException(response)))
                                Preference(context).persistUserMenu(user_menu_items as ArrayList<Menu>)
                                user_menu_items.clear()
                                listener?.onResult(true)
                            }
                        }
                    }

                    override fun onFailure(call: Call<List<Menu>>, error: Throwable) {
                        val result = Result.Failure(call, error)
                        when (result){

                            is Result.Success<*> -> {
                                user_menu_items.addAll(result.response.body() as List<Menu>)
                                Preference(context).persistUserMenu(user_menu_items as ArrayList<Menu>)
                                user_menu_items.clear()
                                listener?.onResult(true)
                            }
                            is Result.Failure -> {
                                Preference(context).loadUserMenu()
                                user_menu_items.clear()
                                listener?.onResult(false)
                            }
                        }
                    }
                })
            }

        }
    }
}
