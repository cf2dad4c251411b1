/*
 * Loads images into ImageViews with Picasso on the UI thread, optionally through CircleTransform.
 * For a post it picks the first image's address and falls back to a fixed default.
 */
package gr.garberel.garberel_app.utils

import android.content.Context
import android.widget.ImageView
import com.squareup.picasso.Picasso
import gr.garberel.garberel_app.network.dto.PostItem
import org.jetbrains.anko.runOnUiThread

object ImageLoadingUtil {
    fun load(url: String?, imageView: ImageView?, isRounded: Boolean = false) {
        // Nothing loads when imageView is null or has no context.
        imageView?.context?.runOnUiThread {
            if (!isRounded) {
                Picasso.get().load(url).into(imageView)
            } else {
                Picasso.get().load(url).transform(CircleTransform()).into(imageView)
            }
        }
    }

    fun load(context: Context, postItem: PostItem, imageView: ImageView?) {
        var img = "https://www.garberel.gr/k-default-image.jpg"
        // Needs nx_images to hold at least one entry; only a null or empty file_url falls back to
        // the default address.
        val img_url = postItem.nx_images[0].file_url
        img = if(!img_url.isNullOrEmpty()) img_url else img

        // Post images are always loaded unrounded.
        load(img, imageView)
    }
}
