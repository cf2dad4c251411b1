/*
 * Retrofit interface that sends GET users with a page query and returns that page's users.
 */
package gr.garberel.garberel_app.network

import gr.garberel.garberel_app.network.dto.User
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface UserService {
    @GET("users")
    fun getUserList(@Query("page") page: Int): Call<List<User>>
}
