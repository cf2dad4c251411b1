/*
 * One comment as Gson reads it: author, avatar links, date and rendered content.
 */
package gr.garberel.garberel_app.network.dto

import com.google.gson.annotations.SerializedName

class CommentItem(@SerializedName("author_name") val authorName: String?,
                  @SerializedName("author_avatar_urls") val author_avatar_urls: AvatarUrls,
                  @SerializedName("date") val date: String,
                  @SerializedName("content") val content: Rendered) {

    /**
     * Only the 48 key is read, and url48 is null when the JSON lacks it.
     */
    class AvatarUrls(@SerializedName("48") val url48: String?)
}
