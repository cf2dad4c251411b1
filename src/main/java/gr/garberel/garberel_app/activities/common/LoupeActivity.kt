/*
 * Shows one image and scales it with pinch gestures. onTouchEvent feeds every touch to the
 * ScaleGestureDetector. Its onScale multiplies the current scale by the gesture's factor and
 * applies the result to both axes, so the image keeps its proportions.
 */
package gr.garberel.garberel_app.activities.common

import android.os.Bundle
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.utils.ImageLoadingUtil

/**
 * The newspaper's front page full screen; pinching zooms it between its fitted size and four
 * times that. Without a URL it shows nothing.
 */
class LoupeActivity : BaseActivity() {

    private lateinit var image: ImageView
    private lateinit var scaleDetector: ScaleGestureDetector

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loupe)
        image = findViewById(R.id.imgLoupe)
        // The key keeps the spelling NewspaperActivity sends; the URL is empty until the front page
        // has loaded.
        val url = intent.getStringExtra("newspapaerUrl")
        if (!url.isNullOrEmpty()) ImageLoadingUtil.load(url, image)
        scaleDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Clamped to 1..4. Example: at 3.5, a factor of 1.5 gives 5.25, which is held at
                // 4. Pinching in below the fitted size stops at 1.
                val scale = (image.scaleX * detector.scaleFactor).coerceIn(1f, 4f)
                image.scaleX = scale
                image.scaleY = scale
                return true
            }
        })
    }

    /**
     * Touches go only to the detector, and its return value reports whether they were handled.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = scaleDetector.onTouchEvent(event)
}
