/*
 * Binds a CommentItem into a row showing the author's avatar, name, date and rendered HTML
 * content. The avatar comes from the item's url48 field and is loaded by ImageLoadingUtil. The
 * date string is parsed and reformatted through Date extensions.
 */
package gr.garberel.garberel_app.adapters.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.extensions.getCalendarDate
import gr.garberel.garberel_app.extensions.getDateFromString
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.network.dto.CommentItem
import gr.garberel.garberel_app.utils.ImageLoadingUtil

import java.util.Date

class CommentViewHolder (val view: View)  : RecyclerView.ViewHolder(view) {

    fun bind(item : CommentItem){
        ImageLoadingUtil.load(item.author_avatar_urls.url48, view.findViewById<ImageView>(R.id.ivAvatar), true)
        view.findViewById<TextView>(R.id.tvName).text=item.authorName
        // A fresh Date serves only as a receiver for the parsing extension. If parsing yields
        // null, the safe call passes null and the TextView shows empty text.
        view.findViewById<TextView>(R.id.tvCommentDate).text=Date().getDateFromString(item.date)?.getCalendarDate()
        view.findViewById<TextView>(R.id.tvCommentText).setHtml(item.content.rendered)

    }

}
