package gr.garberel.garberel_app.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Body of the home request; the home feed reads only the fifteen newest posts.
 */
class HomeItem(@SerializedName("fifteen") val fifteen: List<PostItem>?)
