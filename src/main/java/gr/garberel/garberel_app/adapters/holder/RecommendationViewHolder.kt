/*
 * Shows a recommendation WidgetItem in a row: its dominantimage property as a background image,
 * its taxonomy property as the tag, and its title. Taps on the row go to the clickListener passed
 * in by the owner, which receives the item last given to updateView. onClick holds a separate path
 * that fetches the post by the item's url and opens it when the fetch returns a post.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.utils.ImageLoadingUtil
import io.piano.android.cxense.model.WidgetItem

class RecommendationViewHolder(
    private val view: View, clickListener: (widgetItem: WidgetItem) -> Unit?
) : RecyclerView.ViewHolder(view), View.OnClickListener {

    /**
     * Assigned in updateView; the click lambda reads it, so updateView must come before a tap.
     */
    lateinit var item: WidgetItem

    init {
        // This lambda is the listener set on the row, so taps reach clickListener rather than
        // onClick.
        view.setOnClickListener {
            clickListener(item)
        }
    }


    fun updateView(widgetItem: WidgetItem) {
        item = widgetItem

        //Load image
        if (item.properties["dominantimage"] != null) {
            // The property value is converted with toString, so any non-null value is used as the
            // image address.
            ImageLoadingUtil.load(
                item.properties["dominantimage"].toString(),
                view.findViewById(R.id.ivItemBg)
            )
            view.findViewById<ImageView>(R.id.ivItemBg).visibility = View.VISIBLE
        } else {
            // Hidden so that a recycled row does not keep showing an image from an earlier item.
            view.findViewById<ImageView>(R.id.ivItemBg).visibility = View.GONE
        }

        //Load category
        if (item.properties["taxonomy"] != null) {
            view.findViewById<TextView>(R.id.tvItemTag).setHtml(item.properties["taxonomy"].toString())
        }

        //Load title
        if (!item.title.isNullOrEmpty()) {
             view.findViewById<TextView>(R.id.tvItemTitle).setHtml(item.title!!)
        }
    }

    override fun onClick(v: View) {
        if (v == v) {
            item.url?.let { url ->
                SyncPost.getPostById(view.context,url, object :
                    ResultListener<PostItem> {
                    override fun onResult(value: PostItem?) {
                       value?.let {
                           view.openPostActivityNew(view.context, it)
                       }
                    }
                })
            }
        }
    }

}
