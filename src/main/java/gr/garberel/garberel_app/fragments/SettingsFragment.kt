/*
 * Builds a five-tab settings page when its view is created, pairing each TabLayout tab with a
 * child page in a ViewPagerAdapter. The two widgets are kept in step both ways: a swipe moves the
 * tab through TabLayoutOnPageChangeListener, and a tap moves the pager through onTabSelected.
 * onCreateView must run before initTabs, since every lookup goes through itemView.
 */
package gr.garberel.garberel_app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.adapters.ViewPagerAdapter

/**
 * The settings screen: profile, my categories, categories, newsletters and about, one tab each.
 */
class SettingsFragment : Fragment(), TabLayout.OnTabSelectedListener {

    private lateinit var itemView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        itemView = inflater.inflate(R.layout.fragment_account, container, false)
        return itemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTabs()
    }

    /**
     * Runs once per view creation, so a recreated view gets a new adapter and freshly built pages.
     */
    private fun initTabs() {
        // The pages are children of this fragment, so they go when it is replaced.
        val adapter = ViewPagerAdapter(childFragmentManager)
        val tabLayout = itemView.findViewById<TabLayout>(R.id.accountTab)
        // Each tab is added with its page, so a tab's position is its pager index.
        tabLayout.addTab(tabLayout.newTab().setText("ΠΡΟΦΙΛ"))
        adapter.addFragment(ProfileFragment.newInstance())
        tabLayout.addTab(tabLayout.newTab().setText("ΟΙ ΚΑΤΗΓΟΡΙΕΣ ΜΟΥ"))
        adapter.addFragment(MyCatFragment.newInstance("", ""))
        tabLayout.addTab(tabLayout.newTab().setText("ΚΑΤΗΓΟΡΙΕΣ"))
        adapter.addFragment(CategoryFragment.newInstance())
        tabLayout.addTab(tabLayout.newTab().setText("NEWSLETTERS"))
        adapter.addFragment(NewslettersFragment.newInstance())
        tabLayout.addTab(tabLayout.newTab().setText("ΣΧΕΤΙΚΑ"))
        adapter.addFragment(AboutFragment.newInstance())

        val pager = itemView.findViewById<ViewPager>(R.id.accountPager)
        // The adapter is set only after all five pages are added, so the pager sees its full count
        // from the start.
        pager.adapter = adapter
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(this)
    }

    /**
     * Looks the pager up by id on each tap. When a swipe has already selected this tab,
     * currentItem is set to the page already shown, which does nothing, so the two listeners don't
     * loop.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        itemView.findViewById<ViewPager>(R.id.accountPager).currentItem = tab.position
    }

    /**
     * Nothing to do when a tab loses or regains selection.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
