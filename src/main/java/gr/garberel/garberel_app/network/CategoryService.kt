/*
 * Retrofit interface that sends GET categories with a page query and returns that page's
 * categories as a list.
 */
package gr.garberel.garberel_app.network

import gr.garberel.garberel_app.network.dto.Category
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface CategoryService {
    @GET("categories")
    fun getCategoryList(@Query("page") page: Int): Call<List<Category>>
}
