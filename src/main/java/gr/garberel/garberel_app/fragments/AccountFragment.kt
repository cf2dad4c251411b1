/*
 * Hosts the account screen as a tab strip over a ViewPager whose pages are child fragments, and
 * saves the categories picked in a dialog. The host activity must implement
 * AccountFragmentListener; it is captured on attach and told once the tabs are built. Tabs and
 * pages are added in matching order, so a tab's position is also its page index, and two listeners
 * keep the strip and the pager in step both ways.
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
import gr.garberel.garberel_app.interfaces.AccountFragmentListener
import gr.garberel.garberel_app.interfaces.ChooseCategoryDialogListener
import gr.garberel.garberel_app.network.dto.Category
import gr.garberel.garberel_app.utils.ActivityUtil

class AccountFragment : Fragment(), TabLayout.OnTabSelectedListener, ChooseCategoryDialogListener {

    //Fragment listener
    private lateinit var callback: AccountFragmentListener

    private lateinit var itemView: View
    private lateinit var mTabLayout: TabLayout
    /**
     * Lazy because requireContext only works once the fragment is attached; its first use is in
     * the category callback.
     */
    private val prefs: Preference by lazy { Preference(requireContext()) }

    override fun onAttach(context: Context) {
        // Throws ClassCastException if the host does not implement AccountFragmentListener; it is
        // set before super so it is ready for the lifecycle calls that follow.
        callback = context as AccountFragmentListener
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        itemView = inflater.inflate(R.layout.fragment_account,container,false)
        return itemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTabs()
        // Called after initTabs, so the tabs and pager already exist when the host reacts.
        callback.AccountFragmentBehavior()
    }

    private fun initTabs(){

        // The pages live in this fragment's own manager, so they go with its view.
        val adapter = ViewPagerAdapter(childFragmentManager)

        // Main account Tab
        mTabLayout = itemView.findViewById(R.id.accountTab)
        mTabLayout.addTab(mTabLayout.newTab().setText("\u039b\u039f\u0393\u0391\u03a1\u0399\u0391\u03a3\u039c\u039f\u03a3"))
        adapter.addFragment(WebFragment.newInstance("https://www.news-site.example/my-account/"))


        // Account Bookmark Tab
        if(Config.isAllScreenEnabled){
            mTabLayout.addTab(mTabLayout.newTab().setText("\u0391\u03a0\u039f\u0398\u0397\u039a\u0395\u03a5\u039c\u0395\u039d\u0391"))
            adapter.addFragment(BookmarkFragment.newInstance())
        }


        // Filter Tab
        mTabLayout.addTab(mTabLayout.newTab().setText("\u03a4\u0399 \u0394\u0399\u0391\u0392\u0391\u0396\u03a9"))
        adapter.addFragment(FilterFragment.newInstance("", ""))

        itemView.findViewById<ViewPager>(R.id.accountPager).adapter = adapter
        // Swiping the pager moves the tab highlight; onTabSelected below handles the other
        // direction.
        itemView.findViewById<ViewPager>(R.id.accountPager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(mTabLayout)
        )
        mTabLayout.addOnTabSelectedListener(this)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        itemView.findViewById<ViewPager>(R.id.accountPager).currentItem = tab.position
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    /**
     * The flags are read by position against Config.listOfIncludedCategories; checked names
     * are saved, then the activity reloads.
     */
    override fun onCategoryItemChecked(items: BooleanArray) {
        // Example: with categories [A, B, C] and flags [true, false, true], the saved list is [A,
        // C]. The flags array must be at least as long as the category list, or indexing fails.
        val persistedList = ArrayList<String>()

        Config.listOfIncludedCategories.forEachIndexed {i,item ->
            if(items[i])persistedList.add(item)
        }

        prefs.persistMyCategories(persistedList)
        ActivityUtil.reload(activity, 0)
    }

    private fun getFilterFragment(category: Category) : Fragment{
        // Picks the page type from Config: the sticky variant is keyed by category id, the other
        // by category link.
        return if(Config.isFeaturesPostsGetFromSticky){
            FilterStickyFragment.newInstance(category.id,category.name)
        }else{
            FilterFragment.newInstance(category.link,category.name)
        }
    }

    //returns default fragment with no filter
    private fun getFilterFragment() : Fragment{
        return if(Config.isFeaturesPostsGetFromSticky){
            // With no category, id 0 or an empty link is passed, and the home menu label is used
            // as the name.
            FilterStickyFragment.newInstance(0,getString(R.string.menu_home))
        }else{
            FilterFragment.newInstance("",getString(R.string.menu_home))
        }
    }

    companion object {
        fun newInstance(): AccountFragment{
            return AccountFragment()
        }
    }
}
