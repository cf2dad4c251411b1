/*
 * Fills a RecyclerView with WidgetItem recommendations, inflating adapter_recommended_post_item
 * rows that each get a RecommendationViewHolder. The holder reports a tapped item through a
 * callback, and the adapter forwards it to clickListener together with the stored trackingId.
 * submitRecommendations sets that id and the list in one call, so every click carries the id of
 * the latest submission.
 */
package gr.garberel.garberel_app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.holder.RecommendationViewHolder
import io.piano.android.cxense.model.WidgetItem

class RecommendationsAdapter(private val clickListener: (WidgetItem, String) -> Unit) :
        ListAdapter<WidgetItem, RecommendationViewHolder>(DIFF_CALLBACK) {

    /**
     * Starts empty and is replaced on each submitRecommendations call; one value is shared by all
     * rows.
     */
    private var trackingId: String = ""

    companion object {
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<WidgetItem> =
                object : DiffUtil.ItemCallback<WidgetItem>() {
                    override fun areItemsTheSame(oldItem: WidgetItem, newItem: WidgetItem) = TODO("Not yet implemented")

                    override fun areContentsTheSame(oldItem: WidgetItem, newItem: WidgetItem) = TODO("Not yet implemented")
                }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendationViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.adapter_recommended_post_item, parent, false)
        // The lambda reads trackingId at click time, not at creation, so recycled holders report
        // the newest id.
        return RecommendationViewHolder(view) { clickListener.invoke(it, trackingId) }
    }

    override fun onBindViewHolder(holder: RecommendationViewHolder, position: Int) {
        val item = getItem(position)
        holder.updateView(item)
    }


    /**
     * The id is stored before submitList, so rows bound from the new list report it when tapped.
     */
    fun submitRecommendations(trackingId: String, data: List<WidgetItem>) {
        this.trackingId = trackingId
        submitList(data)
    }
}
