/*
 * Callback handed the PostItem to remove; BookmarkFragment implements it for its rows.
 */
package gr.garberel.garberel_app.interfaces

import gr.garberel.garberel_app.network.dto.PostItem

interface RemoveBookmarkListener {
    fun removeBookmark(item: PostItem)
}
