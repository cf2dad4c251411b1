/*
 * Loads the URL from the videoUrl extra into a WebView set up for playback, and loads nothing when
 * the extra is absent.
 */
package gr.garberel.garberel_app.activities.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import gr.garberel.garberel_app.R

/**
 * Plays the video in the "videoUrl" extra (a video page such as YouTube's, or a video file) in a
 * web view.
 */
class VideoActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        val videoView = findViewById<WebView>(R.id.videoView)
        // Together with the next line, this lets a page's player start by script without the
        // reader tapping first.
        videoView.settings.javaScriptEnabled = true
        videoView.settings.mediaPlaybackRequiresUserGesture = false
        videoView.webChromeClient = WebChromeClient()
        intent.getStringExtra("videoUrl")?.let { videoView.loadUrl(it) }
    }
}
