/*
 * Downloads one page of users and stores it through Preference, reloading the stored list when the
 * download fails. The page comes from pageNumber, which is read when the call is built and reset
 * to 0 on every outcome. A page set before sync is therefore requested once, and the next sync
 * asks for page 0 again. The users list is a shared buffer, filled, persisted and cleared inside
 * one callback.
 */
package gr.garberel.garberel_app.network.sync

import android.content.Context
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.extensions.Result
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.network.UserService
import gr.garberel.garberel_app.network.dto.User
import org.jetbrains.anko.doAsync
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

object SyncUsers {

    /**
     * Page asked for by the next sync. A caller sets it beforehand, for example to 3, and once
     * that sync ends it is 0 again.
     */
    var pageNumber = 0

    val users = mutableListOf<User>()

    fun sync(context: Context, listener: ResultListener<Boolean>?) {
        val retrofitClient = RetrofitClientInstance.getRetrofitPhysicalInstance(context)
        // With no client or service, nothing is sent, pageNumber keeps its value and the listener
        // is never called.
        val service = retrofitClient?.create(UserService::class.java)

        doAsync {
            if (service != null) {
                // pageNumber is read here, on the background thread; changing it after this line
                // does not affect this request.
                val call = service.getUserList(pageNumber)

                call?.enqueue(object : Callback<List<User>> {
                    override fun onResponse(call: Call<List<User>>, response: Response<List<User>>) {
                        val result = Result.Success(call, response)

                        when (result){

                            is Result.Success<*> -> {
                                // Fill, persist, then clear, so the stored list holds only this
                                // page. An error status has no body and is handled as a failure.
                                users.addAll(result.response.body() ?: return onFailure(call, HttpException(response)))
                                pageNumber = 0
                                Preference(context).persistUsers(users as ArrayList<User>)
                                users.clear()
                                listener?.onResult(true)



                            }
                        }
                    }

                    override fun onFailure(call: Call<List<User>>, error: Throwable) {
                        val result = Result.Failure(call, error)
                        when (result){

                            is Result.Success<*> -> {
                                users.addAll(result.response.body() as List<User>)
                                pageNumber = 0
                                Preference(context).persistUsers(users as ArrayList<User>)
                                users.clear()
                                listener?.onResult(true)
                            }
                            is Result.Failure -> {
                                // Reset on failure too, so a page that fails is not requested
                                // again by the next sync.
                                pageNumber = 0
                                Preference(context).loadUsers()
                                users.clear()
                                listener?.onResult(false)
                            }
                        }
                    }
                })
            }

        }
    }
}
