/*
 * Lists the posts held in InMemory.bookmarks and redraws them when a row asks for its post to be
 * removed. The adapter keeps no copy of its own: it reads the shared list on every count and bind.
 * Each view holder gets this fragment as its RemoveBookmarkListener, so a removal travels from the
 * row back to removeBookmark.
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
import gr.garberel.garberel_app.adapters.holder.BookmarkViewHolder
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.extensions.removeSavedPost
import gr.garberel.garberel_app.interfaces.RemoveBookmarkListener
import gr.garberel.garberel_app.network.dto.PostItem

/**
 * The saved posts: a tapped row opens its post, the bookmark icon removes it from the list.
 */
class BookmarkFragment : Fragment(), RemoveBookmarkListener {

    /**
     * Set in onCreateView, which always runs before onViewCreated, so the lateinit is filled when
     * the list is wired up.
     */
    private lateinit var itemView: View
    private val adapter = BookmarkAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        itemView = inflater.inflate(R.layout.fragment_about, container, false)
        return itemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        itemView.findViewById<RecyclerView>(R.id.rvAbout).layoutManager = LinearLayoutManager(itemView.context)
        itemView.findViewById<RecyclerView>(R.id.rvAbout).adapter = adapter
    }

    override fun removeBookmark(item: PostItem) {
        removeSavedPost(requireContext(), item)
        // Whatever removeSavedPost leaves in InMemory.bookmarks shows only once the list re-reads
        // it here; without this call the rows keep their old items and positions.
        adapter.notifyDataSetChanged()
    }

    /**
     * Inner, so each holder can be handed this fragment as its listener.
     */
    private inner class BookmarkAdapter : RecyclerView.Adapter<BookmarkViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_view_all_item, parent, false)
            return BookmarkViewHolder(view, this@BookmarkFragment)
        }

        override fun getItemCount() = InMemory.bookmarks.size

        override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
            holder.bind(InMemory.bookmarks[position])
        }
    }

    companion object {
        fun newInstance(): BookmarkFragment {
            return BookmarkFragment()
        }
    }
}
