/*
 * Shows the about list: the layout is inflated in onCreateView, and once the view exists the items
 * from Config.getAboutList fill a vertical RecyclerView through AboutListAdapter.
 */
package gr.garberel.garberel_app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.AboutListAdapter
import gr.garberel.garberel_app.database.Config

class AboutFragment : Fragment(){

    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var  itemView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        itemView = inflater.inflate(R.layout.fragment_about,container,false)
        return itemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLayout()
    }

    private fun initLayout(){

        // Runs from onViewCreated, so the fragment is attached and the view is already inflated by
        // this point.
        val items = Config.getAboutList(context)

        itemView.findViewById<RecyclerView>(R.id.rvAbout).layoutManager = LinearLayoutManager(itemView.context)
        itemView.findViewById<RecyclerView>(R.id.rvAbout).adapter = AboutListAdapter(items)
    }

    companion object {

        fun newInstance(): AboutFragment{
            return AboutFragment()
        }
    }
}
