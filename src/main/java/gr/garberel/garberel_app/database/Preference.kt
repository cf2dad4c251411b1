/*
 * Wraps one private SharedPreferences file. Simple values are read and written through properties
 * and small functions, and each list is stored as a Gson JSON string under its own key. Writes use
 * apply, so they reach memory at once and reach disk in the background. Loading categories or
 * users also pushes them into InMemory, which is how InMemory fills itself, and persisting users
 * updates InMemory too; the other lists are only stored.
 */
package gr.garberel.garberel_app.database

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import gr.garberel.garberel_app.network.dto.Category
import gr.garberel.garberel_app.network.dto.Menu
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.dto.User

/**
 * The app's stored state in SharedPreferences. Lists are serialized at once, since the callers
 * clear the list they pass right after persisting it.
 */
class Preference(context: Context) {

    /**
     * Every instance opens the same file by name, so a value written through one instance is read
     * by all of them.
     */
    private val prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * The sign-in token; empty when the reader is signed out.
     */
    var pianoIdToken: String
        get() = prefs.getString(PIANO_ID_TOKEN, "") ?: ""
        set(value) = prefs.edit().putString(PIANO_ID_TOKEN, value).apply()

    /**
     * Until written, the theme reads as light, RTL as off and colorTheme as 0.
     */
    val isThemeLight: Boolean
        get() = prefs.getBoolean(THEME_LIGHT, true)

    val isRtlEnabled: Boolean
        get() = prefs.getBoolean(RTL_ENABLED, false)

    var colorTheme: Int
        get() = prefs.getInt(COLOR_THEME, 0)
        set(value) = prefs.edit().putInt(COLOR_THEME, value).apply()

    fun setGdprPreference(value: String) = prefs.edit().putString(GDPR_PREFERENCE, value).apply()

    fun setGdprPageShown(shown: Boolean) = prefs.edit().putBoolean(GDPR_PAGE_SHOWN, shown).apply()

    /**
     * False until setGdprPageShown(true) has run.
     */
    fun isGdprPageShown(): Boolean = prefs.getBoolean(GDPR_PAGE_SHOWN, false)

    /**
     * 0 until a counter has been stored.
     */
    fun getInterstitialAdCounter(): Int = prefs.getInt(INTERSTITIAL_COUNTER, 0)

    fun setInterstitialAdCounter(counter: Int) = prefs.edit().putInt(INTERSTITIAL_COUNTER, counter).apply()

    /**
     * The selected category; "0" when none is selected.
     */
    fun getCategoryId(): String = prefs.getString(CATEGORY_ID, "0") ?: "0"

    fun persistCategories(categories: ArrayList<Category>) = putList(CATEGORIES, categories)

    /**
     * Puts the stored categories back into InMemory.
     */
    fun loadCategories(): List<Category> = getList(CATEGORIES, Category::class.java).also {
        InMemory.setCategoryList(ArrayList(it))
    }

    fun persistUsers(users: ArrayList<User>) {
        // Unlike the other lists, users are stored and put into InMemory in the same call.
        putList(USERS, users)
        InMemory.setUsers(users)
    }

    /**
     * Puts the stored users back into InMemory.
     */
    fun loadUsers(): List<User> = getList(USERS, User::class.java).also { InMemory.setUsers(it) }

    /**
     * Menus are only stored here; InMemory reads them back on every request.
     */
    fun persistMenu(items: ArrayList<Menu>) = putList(MENU, items)

    fun loadMenu(): List<Menu> = getList(MENU, Menu::class.java)

    fun persistUserMenu(items: ArrayList<Menu>) = putList(USER_MENU, items)

    fun loadUserMenu(): List<Menu> = getList(USER_MENU, Menu::class.java)

    /**
     * The names of the categories the reader chose for the personal feed.
     */
    fun persistMyCategories(names: ArrayList<String>) = putList(MY_CATEGORIES, names)

    fun loadMyCategories(): List<String> = getList(MY_CATEGORIES, String::class.java)

    fun persistBookmarks(posts: List<PostItem>) = putList(BOOKMARKS, posts)

    fun loadBookmarks(): List<PostItem> = getList(BOOKMARKS, PostItem::class.java)

    /**
     * The whole list becomes one JSON string, and a later put under the same key replaces it.
     */
    private fun putList(key: String, list: List<Any>) = prefs.edit().putString(key, gson.toJson(list)).apply()

    private fun <T> getList(key: String, type: Class<T>): List<T> {
        // A key that was never written gives an empty list, so a first run reads empty lists
        // instead of failing.
        val json = prefs.getString(key, null) ?: return emptyList()
        // getParameterized builds List<T> at run time, so Gson creates elements of the given class
        // rather than generic maps. Example: getList(MENU, Menu::class.java) yields a List<Menu>.
        return gson.fromJson(json, TypeToken.getParameterized(List::class.java, type).type)
    }

    companion object {
        /**
         * The file name and keys locate the stored data; changing one loses whatever was saved
         * under it.
         */
        private const val PREFERENCES_NAME = "garberel_preferences"
        private const val PIANO_ID_TOKEN = "piano_id_token"
        private const val THEME_LIGHT = "theme_light"
        private const val RTL_ENABLED = "rtl_enabled"
        private const val COLOR_THEME = "color_theme"
        private const val GDPR_PREFERENCE = "gdpr_preference"
        private const val GDPR_PAGE_SHOWN = "gdpr_page_shown"
        private const val INTERSTITIAL_COUNTER = "interstitial_counter"
        private const val CATEGORY_ID = "category_id"
        private const val CATEGORIES = "categories"
        private const val USERS = "users"
        private const val MENU = "menu"
        private const val USER_MENU = "user_menu"
        private const val MY_CATEGORIES = "my_categories"
        private const val BOOKMARKS = "bookmarks"
    }
}
