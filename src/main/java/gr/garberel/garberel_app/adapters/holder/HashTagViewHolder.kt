/*
 * Shows a tag's name upper-cased and passed through GeneralUtil.setAllCaps, and hands the bound
 * Tag to the listener when the text is tapped. bind must run before any tap, because tag is
 * lateinit.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.interfaces.OnHashTagClickListener
import gr.garberel.garberel_app.network.dto.Tag
import gr.garberel.garberel_app.utils.GeneralUtil

class HashTagViewHolder(
    private val view: View,
    private val listener: OnHashTagClickListener
) : RecyclerView.ViewHolder(view),
    View.OnClickListener {
    private lateinit var tag: Tag

    init {
        view.findViewById<TextView>(R.id.tvHashTag).setOnClickListener(this)
    }

    fun bind(item: Tag) {
        tag = item
        view.findViewById<TextView>(R.id.tvHashTag).text = GeneralUtil.setAllCaps(item.name.toUpperCase())
    }

    override fun onClick(v: View?) {
        // Only tvHashTag has this listener, so v needs no check.
        listener.onHashtagClick(tag)
    }
}
