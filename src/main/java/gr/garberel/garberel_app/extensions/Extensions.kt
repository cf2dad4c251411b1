/*
 * Gathers helpers that screens call as extensions: opening screens by intent, saving and checking
 * bookmarks, reading post ids from URLs, parsing and formatting dates, and small view setup. Posts
 * pass between screens as Gson JSON in the postItem extra, which openPostScreen builds. Bookmarks
 * live in InMemory.bookmarks and are written through Preference after each change. A post is
 * matched to a saved one by the numeric id in its URL, not by the whole URL.
 */
package gr.garberel.garberel_app.extensions

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.activities.CategoryActivity
import gr.garberel.garberel_app.activities.PostActivity
import gr.garberel.garberel_app.activities.ViewAllActivity
import gr.garberel.garberel_app.activities.common.NavigationActivity
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.network.dto.CategoryType
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import io.piano.android.cxense.model.WidgetItem
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Opens the post screen with the post as its "postItem" extra.
 */
fun View.openPostActivityNew(context: Context, post: PostItem) = context.openPostScreen(post)

/**
 * Opens the post a recommendation points to, once it is fetched by its URL.
 */
fun Context.openPost(item: WidgetItem) {
    // A recommendation without a URL opens nothing, and a null fetch result opens nothing either.
    item.url?.let { url ->
        SyncPost.getPostById(this, url, object : ResultListener<PostItem> {
            override fun onResult(value: PostItem?) {
                value?.let { openPostScreen(it) }
            }
        })
    }
}

/**
 * Every post opening ends here, and the extra is made with RetrofitClientInstance's Gson.
 */
private fun Context.openPostScreen(post: PostItem) {
    val intent = Intent(this, PostActivity::class.java)
    intent.putExtra("postItem", RetrofitClientInstance.gson.toJson(post))
    startActivity(intent)
}

fun AppCompatActivity.replaceFragment(fragment: Fragment, containerId: Int) {
    // commit schedules the swap, and replace removes whatever fragment the container held.
    supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
}

fun TextView.setHtml(html: String) {
    // Legacy mode separates block elements with blank lines.
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

/**
 * Filled when the post with this id is saved.
 */
fun ImageView.setBookmarkIcon(postId: Int) =
    setBookmarkIcon(InMemory.bookmarks.any { it.url.getPostIdFromUrl() == postId.toString() })

fun ImageView.setBookmarkIcon(bookmarked: Boolean) =
    setImageResource(if (bookmarked) R.drawable.ic_bookmark_filled else R.drawable.ic_bookmark)

/**
 * Saves the post, or removes it when it is saved already, and shows the new state on the icon.
 */
fun View.bookmark(context: Context, post: PostItem, icon: ImageView) {
    // Removing first doubles as the check for a saved post. A saved post is removed and the icon
    // turns empty; otherwise the post is appended and stored. Example: two taps save the post and
    // then unsave it.
    val wasSaved = removeSavedPost(context, post)
    if (!wasSaved) {
        InMemory.bookmarks.add(post)
        // Storing right after the add keeps storage in step with InMemory; removals are stored
        // inside removeSavedPost.
        Preference(context).persistBookmarks(InMemory.bookmarks)
    }
    icon.setBookmarkIcon(!wasSaved)
}

/**
 * Removes the post from the saved posts; true when it was saved.
 */
fun removeSavedPost(context: Context, post: PostItem): Boolean {
    val postId = post.url.getPostIdFromUrl()
    // Removes every saved entry with the same id, duplicates included. Matching is by id, so two
    // URLs without a numeric segment both give "" and match each other.
    val wasSaved = InMemory.bookmarks.removeAll { it.url.getPostIdFromUrl() == postId }
    // Storage is written only when something was removed.
    if (wasSaved) Preference(context).persistBookmarks(InMemory.bookmarks)
    return wasSaved
}

/**
 * The post's numeric id: the last all-digit segment of the URL's path, or "" when there is none.
 */
fun String.getPostIdFromUrl(): String =
    Uri.parse(this).pathSegments.lastOrNull { segment -> segment.all { it.isDigit() } } ?: ""

/**
 * Parses the site's timestamps, such as "2024-05-12T14:30:00"; null when the text does not parse.
 */
fun Date.getDateFromString(date: String): Date? = parseDate("yyyy-MM-dd'T'HH:mm:ss", date)

/**
 * Parses a post's date, such as "12/05/2024 14:30"; null when the text does not parse.
 */
fun Date.getRoiDateFromString(date: String): Date? = parseDate("dd/MM/yyyy HH:mm", date)

/**
 * The day, then the time after a '/', such as "12.05.2024/14:30".
 */
fun Date.getCalendarDate(): String = SimpleDateFormat("dd.MM.yyyy/HH:mm", Locale.getDefault()).format(this)

/**
 * A new SimpleDateFormat is made on each call, since one instance is not meant for use from
 * several threads at once. Locale.US keeps parsing the same whatever the device language. parse
 * reads only from the start of the text and ignores what follows a full match, so
 * "2024-05-12T14:30:00Z" still parses.
 */
private fun parseDate(pattern: String, date: String): Date? = try {
    SimpleDateFormat(pattern, Locale.US).parse(date)
} catch (e: ParseException) {
    null
}

/**
 * Shows the name of the post's category, or its label when no stored category has that slug.
 */
fun TextView.loadCategoryName(post: PostItem) {
    // Example: a post labelled "economy" shows the name of the stored category whose slug is
    // "economy". An unknown slug shows the label itself.
    text = InMemory.getCategoryList(context).find { it.slug == post.categoryName }?.name ?: post.categoryName
}

fun Activity.openMainPage() {
    // CLEAR_TOP removes every screen above an existing NavigationActivity, so Back does not return
    // to them.
    startActivity(Intent(this, NavigationActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
}

fun Activity.openRoiPage() {
    val intent = Intent(this, ViewAllActivity::class.java)
    // An empty categoryId is what makes ViewAllActivity load the news feed, and the ROI ordinal
    // chooses its rows with times.
    intent.putExtra("categoryId", "")
    intent.putExtra("categoryName", "ΡΟΗ ΕΙΔΗΣΕΩΝ")
    intent.putExtra("categoryFeatures", CategoryType.ROI.ordinal)
    startActivity(intent)
}

fun Activity.openOpinionPage() {
    // Unlike the other openers here, this one goes to CategoryActivity, with a fixed URL as
    // categoryId.
    val intent = Intent(this, CategoryActivity::class.java)
    intent.putExtra("categoryId", "https://www.dailynews.example/opinion/")
    intent.putExtra("categoryName", "ΑΠΟΨΕΙΣ")
    intent.putExtra("categoryFeatures", CategoryType.RECENT.ordinal)
    startActivity(intent)
}

/**
 * Opens the full list of a category, found by its id among the stored categories.
 */
fun View.viewAll(context: Context, categoryId: Int, categoryName: String) {
    val intent = Intent(context, ViewAllActivity::class.java)
    // The category's link becomes the list URL. An id with no stored category sends "", which
    // ViewAllActivity treats as the news feed.
    intent.putExtra("categoryId", InMemory.getCategoryList(context).find { it.id == categoryId }?.link ?: "")
    intent.putExtra("categoryName", categoryName)
    intent.putExtra("categoryFeatures", CategoryType.RECENT.ordinal)
    context.startActivity(intent)
}

fun View.share(context: Context, post: PostItem) {
    // A plain-text share with the post's title as subject and its URL as text, offered through a
    // chooser titled with the post's title.
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_SUBJECT, post.title)
    intent.putExtra(Intent.EXTRA_TEXT, post.url)
    context.startActivity(Intent.createChooser(intent, post.title))
}

/**
 * Shows the message while the device is offline and dismisses it once it is back online.
 */
fun Snackbar.showNetworkMessage(activity: Activity, isNetworkAvailable: Boolean) {
    if (isNetworkAvailable) dismiss() else show()
}

/**
 * Turns the dialog into a progress popup that the reader cannot dismiss.
 */
fun initPopupDialog(dialog: Dialog) {
    // The window feature must be requested before setContentView, or the dialog throws.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(ProgressBar(dialog.context))
    dialog.setCancelable(false)
}
