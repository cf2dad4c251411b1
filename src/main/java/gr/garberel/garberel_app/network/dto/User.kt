package gr.garberel.garberel_app.network.dto

import com.google.gson.annotations.SerializedName

/**
 * An author; url is the author's page on the site.
 */
class User(@SerializedName("id") val id: Int,
           @SerializedName("name") val name: String,
           @SerializedName("url") val url: String)
