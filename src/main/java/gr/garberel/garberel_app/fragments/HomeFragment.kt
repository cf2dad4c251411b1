/*
 * Builds the home screen's tabbed pager and notifies the host through HomeFragmentListener once
 * the view is ready. Tabs and pages are added in pairs, so a tab's position always matches its
 * page. When Config.isAllScreenEnabled is false, no tabs are added and the pager gets an empty
 * adapter. onAttach casts the host to the listener type. Private helpers pick a sticky or plain
 * filter page according to Config.isFeaturesPostsGetFromSticky.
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
import gr.garberel.garberel_app.interfaces.HomeFragmentListener
import gr.garberel.garberel_app.network.dto.Category

class HomeFragment : Fragment(), TabLayout.OnTabSelectedListener{

    private lateinit var callback: HomeFragmentListener
    private lateinit var itemView: View
    private lateinit var mTabLayout: TabLayout

    private var categoryTrigger: View? = null

    /**
     * Lazily created on first access; it needs the fragment to be attached, because requireContext
     * throws otherwise.
     */
    private val prefs: Preference by lazy {
        Preference(requireContext())
    }

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onAttach(context: Context) {
        // Throws ClassCastException if the host activity does not implement HomeFragmentListener.
        callback = context as HomeFragmentListener
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        itemView = inflater.inflate(R.layout.fragment_home, container, false)
        return itemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTabs()
        // Called after initTabs, so the pager and tabs exist before the host reacts.
        callback.homeFragmentBehavior()
    }

    private fun initTabs() {
        // The pages live in this fragment's own manager, so they go with its view.
        val adapter = ViewPagerAdapter(childFragmentManager)
        mTabLayout = itemView.findViewById(R.id.homeTab)

        // With the flag off, both the tab bar and the pager stay empty.
        if (Config.isAllScreenEnabled) {
            mTabLayout.addTab(mTabLayout.newTab().setText("ΑΡΧΙΚΗ"))
            // The first page is a FilterFragment with an empty link and an empty title.
            adapter.addFragment(FilterFragment.newInstance("", ""))

            // EXTRA FRAGMENTS
            mTabLayout.addTab(mTabLayout.newTab().setText("ΣΥΝΔΡΟΜΗ"))
            adapter.addFragment(WebFragment.newInstance("https://www.news-site.example/syndromes/"))

            mTabLayout.addTab(mTabLayout.newTab().setText("NEWSLETTERS"))
            adapter.addFragment(WebFragment.newInstance("https://www.news-site.example/newsletters/"))

            mTabLayout.addTab(mTabLayout.newTab().setText("ΠΑΙΧΝΙΔΙΑ"))
            adapter.addFragment(WebFragment.newInstance("https://www.news-site.example/games/"))
        }

        itemView.findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        itemView.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(mTabLayout)
        )
        // Registered last, so selecting a tab moves the pager to the page with the same index.
        mTabLayout.addOnTabSelectedListener(this)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // The tab position maps one-to-one to the page index because tabs and pages were added in
        // pairs.
        itemView.findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position
    }


    /**
     * With the sticky flag on, it builds FilterStickyFragment from the category id; otherwise it
     * builds FilterFragment from the category link. Both use the category name as the title.
     */
    private fun getFilterFragment(category: Category) : Fragment {
        return if (Config.isFeaturesPostsGetFromSticky) {
            FilterStickyFragment.newInstance(
                category.id,
                category.name
            )
        } else
            FilterFragment.newInstance(
                category.link,
                category.name
            )
    }

    /**
     * Always builds a plain FilterFragment with a fixed title, whatever the sticky flag is.
     */
    private fun getFilterFragmentV2(categoryLink: String): Fragment = FilterFragment.newInstance(categoryLink, "ΡΟΗ")

    /**
     * The variant with no category: the sticky page gets id 0 and the plain page gets an empty
     * link, and both use the menu_home string as the title.
     */
    private fun getFilterFragment(): Fragment = if (Config.isFeaturesPostsGetFromSticky) {
        FilterStickyFragment.newInstance(
            0,
            getString(R.string.menu_home))
    }
    else
        FilterFragment.newInstance(
            "",
            getString(R.string.menu_home))

    /**
     * Tab selection alone drives the pager, so unselect and reselect need no action.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
