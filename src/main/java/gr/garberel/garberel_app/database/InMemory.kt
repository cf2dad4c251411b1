/*
 * Keeps lists for the whole app in a singleton that lives as long as the process. Categories and
 * users are restored from storage through Preference.loadCategories and loadUsers, which call
 * setCategoryList and setUsers here. Tags and media are filled only by addTag and addMedia and are
 * lost with the process. Bookmarks are replaced from storage by loadBookmark and changed in place
 * by the bookmark helpers, which store them after every change.
 */
package gr.garberel.garberel_app.database

import android.content.Context
import gr.garberel.garberel_app.network.dto.Category
import gr.garberel.garberel_app.network.dto.MediaItem
import gr.garberel.garberel_app.network.dto.Menu
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.dto.Tag
import gr.garberel.garberel_app.network.dto.User

/**
 * The cache the screens read. Categories and users are loaded from Preference when first needed;
 * bookmarks only by the start's SyncApi.sync, once the category sync has answered; menus are
 * read from Preference each time, so a finished sync shows at once.
 */
object InMemory {

    /**
     * Replaced as a whole and never changed in place, so a list a caller received earlier stays as
     * it was.
     */
    private var categories: List<Category> = emptyList()
    private var users: List<User> = emptyList()
    private val tags = HashMap<String, Tag>()
    private val media = HashMap<Int, MediaItem>()

    /**
     * The saved posts, in the order they were saved.
     */
    val bookmarks = ArrayList<PostItem>()

    /**
     * Keeps a copy, since the caller clears its list right after.
     */
    fun setCategoryList(categories: ArrayList<Category>) {
        this.categories = ArrayList(categories)
    }

    fun getCategoryList(context: Context): List<Category> {
        // The load fills categories through setCategoryList; its return value is not needed. When
        // nothing is stored the list stays empty, and the next call reads storage again.
        if (categories.isEmpty()) Preference(context).loadCategories()
        return categories
    }

    /**
     * The categories whose names the reader chose, in the site's order.
     */
    fun getMyCategoryList(context: Context): List<Category> {
        val names = Preference(context).loadMyCategories()
        // Example: chosen names [B, A] over categories [A, B, C] give [A, B]. A name with no
        // matching category is dropped.
        return getCategoryList(context).filter { names.contains(it.name) }
    }

    fun getMenu(context: Context): List<Menu> = Preference(context).loadMenu()

    fun getUserMenu(context: Context): List<Menu> = Preference(context).loadUserMenu()

    fun setUsers(users: List<User>) {
        this.users = ArrayList(users)
    }

    fun getUsers(context: Context): List<User> {
        // Works like the categories: while the cache is empty, every call reads storage again.
        if (users.isEmpty()) loadUsers(context)
        return users
    }

    fun loadUsers(context: Context) {
        Preference(context).loadUsers()
    }

    /**
     * Tags are cached by the last segment of their link, which is the id the tag service takes.
     */
    fun getTagById(id: String): Tag? = tags[id]

    fun addTag(context: Context, tag: Tag) {
        // Example: a link ending "/tag/economy/" is cached under "economy", because the trailing
        // slash is dropped first.
        tags[tag.link.trimEnd('/').substringAfterLast('/')] = tag
    }

    /**
     * Tags are not stored, so a reload starts the cache afresh.
     */
    fun loadTag(context: Context) = tags.clear()

    /**
     * No notification posts are stored, so there is nothing to load.
     */
    fun loadNotificationPosts(context: Context) {}

    fun getMediaById(id: Int): MediaItem? = media[id]

    fun addMedia(context: Context, item: MediaItem) {
        // A second item with the same id replaces the first.
        media[item.id] = item
    }

    fun loadBookmark(context: Context) {
        // Cleared and refilled in place, so anyone holding this list sees the new contents.
        bookmarks.clear()
        bookmarks.addAll(Preference(context).loadBookmarks())
    }
}
