/*
 * Retrofit interface that sends GET media/{id}, with the id string filling the path, and returns
 * one MediaItem.
 */
package gr.garberel.garberel_app.network

import gr.garberel.garberel_app.network.dto.MediaItem
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface MediaService {
    @GET("media/{id}")
    fun getMediaById(@Path("id") id: String): Call<MediaItem>
}
