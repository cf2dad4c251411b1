/*
 * Adapts a two-level menu for an ExpandableListView. titles gives the groups in order, and
 * children maps each group's Menu to its items. Group rows bind the title and rotate the indicator
 * to match the expanded state, and they attach new click handlers on every bind so a reused row
 * reports its current position. A subclass decides what the two group taps do; child rows only
 * show their titles.
 */
package gr.garberel.garberel_app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.network.dto.Menu

/**
 * The user menu: one group per top-level item, its children below it. A group's title and its
 * indicator report their taps to the subclass; the list's own child listener handles children.
 */
abstract class CustomExpandableListAdapter(
    private val context: Context,
    private val titles: List<Menu>,
    private val children: Map<Menu?, List<Menu>>
) : BaseExpandableListAdapter() {

    /**
     * isExpanded is the state captured when the row was last bound, which is the state before the
     * tap.
     */
    abstract fun OnIndicatorClick(isExpanded: Boolean, position: Int)

    abstract fun OnTextClick(position: Int)

    override fun getGroupCount() = titles.size

    /**
     * A group with no entry in children counts as having none and shows no children.
     */
    override fun getChildrenCount(groupPosition: Int) = children[titles[groupPosition]]?.size ?: 0

    override fun getGroup(groupPosition: Int) = titles[groupPosition]

    /**
     * The !! relies on being asked only for children that getChildrenCount reported.
     */
    override fun getChild(groupPosition: Int, childPosition: Int) = children[titles[groupPosition]]!![childPosition]

    /**
     * Ids are positions, so they change whenever the lists change; hasStableIds returning false
     * matches this.
     */
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun hasStableIds() = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_group, parent, false)
        val title = view.findViewById<TextView>(R.id.listTitle)
        title.text = getGroup(groupPosition).itemTitle
        title.setOnClickListener { OnTextClick(groupPosition) }
        val indicator = view.findViewById<ImageView>(R.id.ivIndicator)
        // The arrow turns 180 degrees while the group is open and back to 0 when it is closed.
        // Setting it on every bind keeps a reused row correct.
        indicator.rotation = if (isExpanded) 180f else 0f
        indicator.setOnClickListener { OnIndicatorClick(isExpanded, groupPosition) }
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        // A given convertView is reused, and its title is always bound again.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_link, parent, false)
        view.findViewById<TextView>(R.id.titleTextView).text = getChild(groupPosition, childPosition).itemTitle
        return view
    }
}
