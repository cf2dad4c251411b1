package gr.garberel.garberel_app.adapters.holder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.extensions.getCalendarDate
import gr.garberel.garberel_app.extensions.getRoiDateFromString
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.interfaces.OpenPostListener
import gr.garberel.garberel_app.network.dto.PostItem
import java.util.Date

/**
 * Row that hands its clicks to the OpenPostListener instead of opening the post itself.
 */
class RoiViewHolder(private val view: View, private val listener: OpenPostListener) :
    RecyclerView.ViewHolder(view), View.OnClickListener {

    private lateinit var item: PostItem

    init {
        view.findViewById<ConstraintLayout>(R.id.itemParent).setOnClickListener(this)
    }

    fun bind(item: PostItem) {
        this.item = item

        item.hypertitle.orEmpty().let { hypertitle ->
            itemView.findViewById<TextView>(R.id.tvItemTag).setHtml(hypertitle)
        }

        if (!item.title.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.tvItemTitle).setHtml(item.title)
        }

        //Load date/lead
        if (item.date.isNullOrEmpty()) {
            // Without a date, the text between the first and second '/' of the lead is shown, so
            // "a/b/c" shows "b"; a lead without a '/' shows nothing.
            if (!item.lead.isNullOrEmpty()) {
                val stringToSplit = item.lead
                val list: List<String> = stringToSplit!!.split("/")
                itemView.findViewById<TextView>(R.id.tvItemDate).text = list.getOrNull(1)
            }

        } else {
            val currentDate = Date()
            // Parses the date string and shows the second '/'-separated field of its calendar
            // formatting; a date that does not parse shows nothing.
            val calendarDate = currentDate.getRoiDateFromString(item.date)
            val stringToSplit = calendarDate?.getCalendarDate().toString()
            val list: List<String> = stringToSplit.split("/")
            itemView.findViewById<TextView>(R.id.tvItemDate).text =  list.getOrNull(1)
        }


    }

    override fun onClick(v: View) {
        // View.findViewById matches the view itself first, so this holds when the click came from
        // itemParent.
        if (v == v.findViewById<ConstraintLayout>(R.id.itemParent)) {
            listener.openPost(v, item)
        }
    }
}
