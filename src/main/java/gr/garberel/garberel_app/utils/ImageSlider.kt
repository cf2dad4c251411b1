/*
 * A ViewPager whose pages are ImageViews, built only when needed, one for each URL given to
 * setItems.
 */
package gr.garberel.garberel_app.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A post's images, one page each, swiped sideways.
 */
class ImageSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /**
     * Each call installs a new adapter over the given list; three URLs give three pages, each
     * created only as the pager needs it.
     */
    fun setItems(imageUrls: List<String>) {
        adapter = object : PagerAdapter() {
            override fun getCount() = imageUrls.size

            // Each page is keyed by its own ImageView, so the view and its key are the same
            // object.
            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(container.context)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                ImageLoadingUtil.load(imageUrls[position], image)
                container.addView(image)
                return image
            }

            // Pages that fall outside the range the pager keeps are removed from the container
            // here.
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
    }
}
