/*
 * Shows the categories from InMemory in a two-column grid and, when one is tapped, passes its id
 * and name to the viewAll extension on the root view. The root view is kept from onCreateView so
 * that initLayout, run from onViewCreated, and the click handler can look up children and a
 * context.
 */
package gr.garberel.garberel_app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.CategoryAdapter
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.extensions.viewAll
import gr.garberel.garberel_app.interfaces.OnCategoryItemClickListener
import gr.garberel.garberel_app.network.dto.Category

class CategoryFragment : Fragment(), OnCategoryItemClickListener {

    /**
     * Assigned in onCreateView; because it is lateinit, reading it before then throws.
     */
    private lateinit var itemView: View

    companion object {
        fun newInstance(): CategoryFragment {
            return CategoryFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        itemView = inflater.inflate(R.layout.fragment_category, container, false)
        return itemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLayout()
    }

    private fun initLayout() {
        val categoryList = InMemory.getCategoryList(requireContext())
        // The fragment passes itself as the click listener, so taps arrive in onCategoryItemClick.
        val categoryAdapter = CategoryAdapter(categoryList, this)
        // Two columns per row, so five categories fill three rows, with the last row holding one.
        itemView.findViewById<RecyclerView>(R.id.rvCategory).layoutManager = GridLayoutManager(itemView.context, 2)
        itemView.findViewById<RecyclerView>(R.id.rvCategory).adapter = categoryAdapter
    }

    /**
     * Relies on itemView being set, which holds once the grid exists, since the grid is built only
     * after onCreateView.
     */
    override fun onCategoryItemClick(item: Category) {
        itemView.viewAll(
            itemView.context,
            item.id,
            item.name
        )
    }
}
