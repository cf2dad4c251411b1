/*
 * Retrofit interface that sends GET tags/{id}, with the id in the path, and returns one Tag.
 */
package gr.garberel.garberel_app.network

import gr.garberel.garberel_app.network.dto.Tag
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface TagService {
    @GET("tags/{id}")
    fun getTagById(@Path("id") id: String): Call<Tag>
}
