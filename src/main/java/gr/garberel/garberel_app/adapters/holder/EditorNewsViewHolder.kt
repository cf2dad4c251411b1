/*
 * Makes the whole item view clickable so that a tap fetches a post by the stored item's url and
 * opens it. SyncPost.getPostById receives the url with a ResultListener, and openPostActivityNew
 * runs only when the listener gets a non-null PostItem.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import gr.garberel.garberel_app.extensions.getPostIdFromUrl
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost

class EditorNewsViewHolder(private val view: View): RecyclerView.ViewHolder(view), View.OnClickListener {

    private lateinit var item : PostItem

    /**
     * The holder is its own listener for the root view, so only this one view triggers onClick.
     */
    init {
        view.setOnClickListener(this)
    }

    /**
     * Reads the lateinit item, so the item must already hold a value when a click arrives.
     */
    override fun onClick(v: View) {
        item.url.getPostIdFromUrl()

        SyncPost.getPostById(view.context, item.url, object : ResultListener<PostItem> {
            override fun onResult(value: PostItem?) {
                if (value != null) {
                    view.openPostActivityNew(view.context, value)
                }
            }
        })
    }

    fun bind(item:PostItem){

    }
}
