/*
 * Retrofit interface for the post requests. Relative paths such as home or search resolve against
 * the base URL of the Retrofit that creates the service, while the @Url methods take the whole
 * address from the caller.
 */
package gr.garberel.garberel_app.network

import gr.garberel.garberel_app.network.dto.HomeItem
import gr.garberel.garberel_app.network.dto.Menu
import gr.garberel.garberel_app.network.dto.PostItem
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Post, category, author and tag pages are requested by their full URL; a null page is left out.
 */
interface PostsService {
    @GET
    fun getPostsById(@Url postId: String): Call<PostItem>

    @GET
    fun getPostsList(@Url url: String, @Query("page") page: Int?): Call<List<PostItem>>

    @GET("home")
    fun getHomePosts(): Call<HomeItem>

    /**
     * Both queries are always sent: searching for news on page 2 asks search?s=news&page=2.
     */
    @GET("search")
    fun getPostsSearch(@Query("s") search: String, @Query("page") page: Int): Call<List<PostItem>>

    @GET("menu")
    fun getMenu(): Call<List<Menu>>

    @GET("user-menu")
    fun getUserMenu(): Call<List<Menu>>

    @GET
    fun getAuthorsPosts(@Url url: String, @Query("page") page: Int): Call<List<PostItem>>

    @GET("authors")
    fun getAuthorsList(): Call<List<PostItem>>

    @GET
    fun getPostsListbyTag(@Url tagUrl: String, @Query("page") page: Int): Call<List<PostItem>>
}
