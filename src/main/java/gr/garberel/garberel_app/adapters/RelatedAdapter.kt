/*
 * Fills a RecyclerView with related WidgetItem posts using adapter_related_post_item rows and the
 * same RecommendationViewHolder as the recommendations list. The holder passes a tapped item back,
 * and the adapter calls clickListener with that item and the current trackingId.
 * submitRecommendations replaces both the id and the list, so a click reports whichever id was
 * submitted last.
 */
package gr.garberel.garberel_app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.holder.RecommendationViewHolder
import io.piano.android.cxense.model.WidgetItem

class RelatedAdapter(private val clickListener: (WidgetItem, String) -> Unit) :
        ListAdapter<WidgetItem, RecommendationViewHolder>(DIFF_CALLBACK) {

    /**
     * Empty until the first submitRecommendations call, and overwritten by each later one.
     */
    private var trackingId: String = ""

    companion object {
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<WidgetItem> =
                object : DiffUtil.ItemCallback<WidgetItem>() {
                    override fun areItemsTheSame(oldItem: WidgetItem, newItem: WidgetItem) = TODO("Not yet implemented")

                    override fun areContentsTheSame(
                            oldItem: WidgetItem,
                            newItem: WidgetItem
                    ) = TODO("Not yet implemented")
                }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendationViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.adapter_related_post_item, parent, false)
        // trackingId is read when the row is tapped, so a holder created before a resubmission
        // still sends the new id.
        return RecommendationViewHolder(view) { clickListener.invoke(it, trackingId) }
    }

    override fun onBindViewHolder(holder: RecommendationViewHolder, position: Int) {
        val item = getItem(position)
        holder.updateView(item)
    }


    /**
     * Setting trackingId first means the id already matches the list by the time its rows can be
     * clicked.
     */
    fun submitRecommendations(trackingId: String, data: List<WidgetItem>) {
        this.trackingId = trackingId
        submitList(data)
    }
}
