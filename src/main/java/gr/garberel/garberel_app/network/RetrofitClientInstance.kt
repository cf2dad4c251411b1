/*
 * Builds the Retrofit instances for the app's three API bases, all sharing one OkHttp client, one
 * Gson and one main-thread executor. Each getter builds a fresh Retrofit from the current
 * Config.siteUrl, and the client's interceptor points every outgoing URL at that site again when
 * the request is sent.
 */
package gr.garberel.garberel_app.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import gr.garberel.garberel_app.database.Config
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executor

object RetrofitClientInstance {

    /**
     * The same Gson object backs every converter, so all three bases parse JSON alike.
     */
    val gson = Gson()

    /**
     * Sends every request to the site that Config.siteUrl names, whatever host the URL was built
     * with; the path and query stay as they are.
     */
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val site = Config.siteUrl.toHttpUrl()
            // Config.siteUrl is parsed on every request, so a changed site takes effect without
            // rebuilding the client; a URL built for another host, say on port 80, is sent with
            // the site's scheme, host and port instead.
            val url = chain.request().url.newBuilder().scheme(site.scheme).host(site.host).port(site.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }
        .build()

    /**
     * Callbacks run on the main thread, as Retrofit does on a device.
     */
    private val mainThread = Executor { command -> Handler(Looper.getMainLooper()).post(command) }

    /**
     * Tags and media.
     */
    fun getRetrofitInstance(context: Context): Retrofit? = build("wp-json/wp/v2/")

    /**
     * Posts, home, search, categories and authors.
     */
    fun getRetrofitStickyInstance(context: Context): Retrofit? = build("wp-json/app/v1/")

    /**
     * Users and menus.
     */
    fun getRetrofitPhysicalInstance(context: Context): Retrofit? = build("wp-json/site/v1/")

    private fun build(path: String): Retrofit = Retrofit.Builder()
        .baseUrl(Config.siteUrl + path)
        .client(okHttpClient)
        .callbackExecutor(mainThread)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
}
