/*
 * A media item as Gson reads it: its id and source URL.
 */
package gr.garberel.garberel_app.network.dto

import com.google.gson.annotations.SerializedName

class MediaItem(@SerializedName("id") val id: Int,
                @SerializedName("source_url") val source_url: String)
