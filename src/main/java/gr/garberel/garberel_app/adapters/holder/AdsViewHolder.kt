/*
 * Wraps one ad row and loads its ad the first time the row is bound.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import gr.garberel.garberel_app.R

/**
 * An ad row. style is the number of the ad layout the adapter inflated (1, 2 or 3); that layout's
 * ad view sets the ad's size.
 */
class AdsViewHolder(private val view: View, style: Int) : RecyclerView.ViewHolder(view) {

    /**
     * Kept per holder, so each holder requests at most one ad in its life, however often it is
     * recycled.
     */
    private var isAdRequested = false

    /**
     * Requests the ad once; a recycled row keeps the ad it has.
     */
    fun bind() {
        if (!isAdRequested) {
            view.findViewById<PublisherAdView>(R.id.adView).loadAd(PublisherAdRequest.Builder().build())
            isAdRequested = true
        }
    }
}
