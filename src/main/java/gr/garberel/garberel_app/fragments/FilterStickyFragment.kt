/*
 * Turns a category id into the link FilterFragment expects: id 0 gives an empty link, and id 12
 * gives Config.siteUrl followed by ?cat=12.
 */
package gr.garberel.garberel_app.fragments

import androidx.fragment.app.Fragment
import gr.garberel.garberel_app.database.Config

/**
 * The sticky variant of FilterFragment: it names its category by id rather than by link, and id 0
 * is the home feed.
 */
object FilterStickyFragment {
    fun newInstance(categoryId: Int, categoryName: String): Fragment =
        FilterFragment.newInstance(if (categoryId == 0) "" else Config.siteUrl + "?cat=" + categoryId, categoryName)
}
