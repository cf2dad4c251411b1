/*
 * Keeps at most one full-screen view at a time, holding it and its callback in two fields until
 * onHideCustomView clears them.
 */
package gr.garberel.garberel_app.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout

/**
 * Shows a web page's full-screen view (a playing video) over the whole window, and tells the
 * screen when it comes and goes.
 */
class UriChromeClient(private val activity: Activity, private val listener: FullscreenInterface) : WebChromeClient() {

    interface FullscreenInterface {
        fun showFullscreen()
        fun hideFullscreen()
    }

    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // A second view offered while one is shown is refused by telling WebView at once that it
        // is hidden.
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        customView = view
        // The callback is held so that onHideCustomView can tell WebView the view has gone.
        customViewCallback = callback
        (activity.window.decorView as FrameLayout).addView(
            view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        listener.showFullscreen()
    }

    override fun onHideCustomView() {
        (activity.window.decorView as FrameLayout).removeView(customView)
        customView = null
        // The fields are cleared here, so the next onShowCustomView is accepted again.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        listener.hideFullscreen()
    }
}
