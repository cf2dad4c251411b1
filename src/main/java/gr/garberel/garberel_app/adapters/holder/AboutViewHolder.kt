/*
 * Shows one fixed "about" card that does not depend on its data beyond the title. bind writes the
 * given string as the title, fills the tag and date fields with fixed escaped text literals, and
 * loads one fixed image address into the background view through ImageLoadingUtil.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.utils.ImageLoadingUtil

class AboutViewHolder (private val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Only item is read from the arguments; every other value set here is the same for every bind,
     * so rebinding changes only the title.
     */
    fun bind(item: String){

        // Title
        view.findViewById<TextView>(R.id.tvItemTitle).text = item

        // Tag
        view.findViewById<TextView>(R.id.tvItemTag).text = "\u039a\u03b1\u03b8\u03b7\u03bc\u03b5\u03c1\u03b9\u03bd\u03ac"
        // The holder never sets these views to GONE, so making them visible here keeps them shown
        // on every bind.
        view.findViewById<TextView>(R.id.tvItemTag).visibility = View.VISIBLE

        view.findViewById<TextView>(R.id.tvItemDate).text = "\u0397 \u03c3\u03c5\u03bd\u03c4\u03b1\u03ba\u03c4\u03b9\u03ba\u03ae \u03bf\u03bc\u03ac\u03b4\u03b1 \u03c4\u03b7\u03c2 \u00ab\u039a\u00bb \u03be\u03b5\u03c7\u03c9\u03c1\u03af\u03b6\u03b5\u03b9 \u03c4\u03b1 \u03b8\u03ad\u03bc\u03b1\u03c4\u03b1 \u03c4\u03b7\u03c2 \u03b7\u03bc\u03ad\u03c1\u03b1\u03c2."
        view.findViewById<TextView>(R.id.tvItemDate).visibility = View.VISIBLE

        // Background image
        val imageUrl =  "https://www.news-site.example/wp-content/uploads/2023/09/3960920-1080x607.jpg"
        // Each view is looked up again for each use.
        ImageLoadingUtil.load( imageUrl, view.findViewById<ImageView>(R.id.ivItemBg) )
        view.findViewById<ImageView>(R.id.ivItemBg).visibility = View.VISIBLE

    }


}
