/*
 * Serves a list of fragments to a state-saving view pager that resumes only the current fragment.
 * addFragment appends a page and notifies the pager, so positions follow the order in which pages
 * were added.
 */
package gr.garberel.garberel_app.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Adapter holding the list of Fragments that the pager manages.
 */
class ViewPagerAdapter(manager: FragmentManager) :
    FragmentStatePagerAdapter(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val mFragmentList = ArrayList<Fragment>()

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    /**
     * Fragments can only be appended, never removed, so each index stays tied to the same
     * fragment.
     */
    fun addFragment(fragment: Fragment) {
        mFragmentList.add(fragment)
        notifyDataSetChanged()
    }
}
