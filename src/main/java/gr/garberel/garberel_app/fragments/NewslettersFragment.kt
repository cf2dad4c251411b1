/*
 * Shows the newsletter list from Config in a vertical RecyclerView, reusing the about-screen
 * layout and its list adapter. onCreateView inflates and keeps the root view, then onViewCreated
 * fills the list, so itemView is always set before initLayout reads it.
 */
package gr.garberel.garberel_app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.AboutListAdapter
import gr.garberel.garberel_app.database.Config
import kotlinx.android.synthetic.main.fragment_about.view.*

class NewslettersFragment : Fragment() {
    // Assigned in onCreateView. Reading it before that throws
    // UninitializedPropertyAccessException.
    private lateinit var itemView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        itemView = inflater.inflate(R.layout.fragment_about, container, false)
        return itemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLayout()
    }

    private fun initLayout() {
        val names = Config.getNewsletterList(context)
        itemView.rvAbout.layoutManager = LinearLayoutManager(itemView.context)
        itemView.rvAbout.adapter = AboutListAdapter(names)
    }

    companion object {
        fun newInstance(): NewslettersFragment {
            return NewslettersFragment()
        }
    }
}
