/*
 * Hosts a one-tab pager that shows a web page, and tells its host activity once the view is ready.
 * onAttach casts the host context to GameFragmentListener. onViewCreated builds the tab and pager
 * and links them both ways: swiping moves the tab indicator, and selecting a tab moves the pager.
 * It then calls the listener. As a category dialog listener, it also saves the checked category
 * names and reloads the activity.
 */
package gr.garberel.garberel_app.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.ViewPagerAdapter
import gr.garberel.garberel_app.database.Config
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.interfaces.ChooseCategoryDialogListener
import gr.garberel.garberel_app.interfaces.GameFragmentListener
import gr.garberel.garberel_app.utils.ActivityUtil

class GameFragment : Fragment(), TabLayout.OnTabSelectedListener,
    ChooseCategoryDialogListener {

    private lateinit var itemView: View
    private lateinit var callback: GameFragmentListener
    private lateinit var mTabLayout: TabLayout
    /**
     * Built on first use, which must come after attach, because requireContext throws otherwise.
     */
    private val prefs: Preference by lazy {
        Preference(requireContext())
    }

    companion object {
        fun newInstance(): GameFragment {
            return GameFragment()
        }
    }

    override fun onAttach(context: Context) {
        // Throws ClassCastException if the host does not implement GameFragmentListener; callback
        // is set before super runs.
        callback = context as GameFragmentListener
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        itemView = inflater.inflate(R.layout.fragment_account, container, false)
        return itemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTabs()
        // Runs after initTabs, so the tab and pager are already wired when the host is notified.
        callback.GameFragmentBehavior()
    }

    private fun initTabs() {
        // The pages live in this fragment's own manager, so they go with its view.
        val adapter = ViewPagerAdapter(childFragmentManager)
        mTabLayout = itemView.findViewById(R.id.accountTab)

        // Tabs and pages are added in matching order because a tab's position is used as the pager
        // index.
        mTabLayout.addTab(mTabLayout.newTab().setText("WORD MASTER"))
        adapter.addFragment(WebFragment.newInstance("https://www.news-site.example/games/word-master/"))

        itemView.findViewById<ViewPager>(R.id.accountPager).adapter = adapter
        // Keeps the tab indicator in step when the user swipes between pages.
        itemView.findViewById<ViewPager>(R.id.accountPager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(mTabLayout)
        )
        mTabLayout.addOnTabSelectedListener(this)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // The tab position is used directly as the page index; with one tab this is always 0.
        itemView.findViewById<ViewPager>(R.id.accountPager).currentItem = tab.position
    }


    /**
     * items is read by index alongside Config.listOfIncludedCategories. It must be at least that
     * long, or this throws.
     */
    override fun onCategoryItemChecked(items: BooleanArray) {
        val list = ArrayList<String>()
        // For categories [A, B, C] and items [true, false, true], list becomes [A, C]; extra
        // entries in items past the category count are ignored.
        for ((index, item) in Config.listOfIncludedCategories.withIndex()) {
            if (items[index])
                list.add(item)
        }
        prefs.persistMyCategories(list)
        // Runs only after the chosen list has been persisted.
        ActivityUtil.reload(activity, 0)
    }

    /**
     * Nothing to undo when a tab loses selection, so this and onTabReselected are empty.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
