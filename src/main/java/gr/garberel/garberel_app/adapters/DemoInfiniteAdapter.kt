/*
 * Feeds a looping pager with one page per FileMeta, where each page shows the item's caption over
 * the image loaded from vid_img. Tapping the page's videoParent starts VideoActivity with that
 * item's file_url as the "videoUrl" extra. LoopingPagerAdapter calls inflateView to create a page
 * and bindView to fill it for a list position. Because pages are reused, all per-item state,
 * including the click listener, is set again in bindView each time.
 */
package gr.garberel.garberel_app.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.asksira.loopingviewpager.LoopingPagerAdapter
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.activities.common.VideoActivity
import gr.garberel.garberel_app.network.dto.FileMeta
import gr.garberel.garberel_app.utils.ImageLoadingUtil
import java.util.regex.Matcher
import java.util.regex.Pattern

class DemoInfiniteAdapter(
    context: Context,
    itemList: List<FileMeta>,
    private var vid_img: String,
    isInfinite: Boolean
) : LoopingPagerAdapter<FileMeta?>(context, itemList, isInfinite) {
    /**
     * Holds the most recently inflated page; each inflateView call replaces it, and bindView works
     * on the convertView it is given instead.
     */
    private lateinit var view: View


    /**
     * The click listener is attached in bindView, so a reused page opens the item it shows.
     */
    override fun inflateView(viewType: Int, container: ViewGroup, listPosition: Int): View {
        this.view = LayoutInflater.from(context).inflate(R.layout.item_pager, container, false)
        return this.view
    }

    override fun bindView(convertView: View, listPosition: Int, viewType: Int) {
        val title = convertView.findViewById<TextView>(R.id.itemCaption)
        title.text = itemList?.get(listPosition)?.caption
        itemList?.get(listPosition)?.file_url?.let { getYouTubeId(it) }
        // Every page loads the same vid_img image, whatever item it shows; the item only supplies
        // the caption and the URL used on click.
        ImageLoadingUtil.load(vid_img, convertView.findViewById<ImageView>(R.id.fileUrl), false)
        initListener(convertView, listPosition)
    }

    private fun initListener(view: View, listPosition: Int) {
        val videoParent = view.findViewById<LinearLayout>(R.id.videoParent)
        videoParent.setOnClickListener(View.OnClickListener {
            Intent(context, VideoActivity::class.java).apply {
                putExtra(
                    "videoUrl",
                    itemList?.get(listPosition)?.file_url
                )
                context.startActivity(this)
            }
        })

    }

    /**
     * Returns group 1, the 11 characters of word characters or hyphens after a youtu.be/ or
     * youtube.com path, when find() matches anywhere in the URL, and null otherwise. Matching
     * ignores case, and the pattern is compiled again on every call.
     */
    private fun getYouTubeId(youTubeUrl: String): String? {
        val pattern =
            "https?://(?:[0-9A-Z-]+\\.)?(?:youtu\\.be/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|\$)(?![?=&+%\\w]*(?:['\"][^<>]*>|</a>))[?=&+%\\w]*"
        val compiledPattern: Pattern = Pattern.compile(
            pattern,
            Pattern.CASE_INSENSITIVE
        )
        val matcher: Matcher = compiledPattern.matcher(youTubeUrl)
        return if (matcher.find()) {
            matcher.group(1)
        } else {
            null
        }

    }
}
