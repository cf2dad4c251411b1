/*
 * One category as Gson reads it, each property taken from the JSON key its SerializedName gives.
 */
package gr.garberel.garberel_app.network.dto

import com.google.gson.annotations.SerializedName

class Category(@SerializedName("id") val id: Int,
               @SerializedName("name") val name: String,
               @SerializedName("slug") val slug: String,
               @SerializedName("link") val link: String,
               @SerializedName("count") val count: Int)
