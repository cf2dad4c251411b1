/*
 * Shows the printed front page. onCreate fetches a small JSON text file through the shared OkHttp
 * client, reads the media URL from it, and loads that image on the main thread with Picasso. The
 * URL is also stored in file_url so that ZoomImage can pass it to LoupeActivity. The date label
 * shows the device date, and the back arrow is turned for right-to-left layouts. onClick sends the
 * four buttons to closing the screen, going back, or the subscription and e-paper sites in a
 * browser.
 */
package gr.garberel.garberel_app.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.activities.common.BaseActivity
import gr.garberel.garberel_app.activities.common.LoupeActivity
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.utils.ActivityUtil
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class NewspaperActivity : BaseActivity(), View.OnClickListener {


    /**
     * Gives Gson the expected JSON shape {"newspaper": {"media": "..."}}, and only media is read
     * from it.
     */
    class NewspaperEntity {
        data class NewspaperData(val newspaper: NewspaperMedia)
        data class NewspaperMedia(val media: String)
    }

    @Volatile
    private var file_url: String = ""

      override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newspaper)
        ActivityUtil.setLayoutDirection(this, layoutDirection, R.id.viewAllParent)
        val client = RetrofitClientInstance.okHttpClient
        val request = Request.Builder()
            .url("https://www.newspaper.example/wp-content/themes/nxtheme/homepage.txt")
            .build()

        // enqueue runs the call off the main thread, so onResponse must not touch views directly.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val gson = Gson()
                // An error page, a page that is not JSON or an empty body gives no front page.
                val newspaperData: NewspaperEntity.NewspaperData? = runCatching {
                    gson.fromJson(response.body?.string(), NewspaperEntity.NewspaperData::class.java) }.getOrNull()

                // A body without a media value returns here, which leaves file_url and the image
                // unchanged.
                file_url = newspaperData?.newspaper?.media ?: return

                val handler = Handler(Looper.getMainLooper())
                // Picasso's into must be called on the main thread, hence the post to the main
                // looper.
                handler.post {
                    Picasso.get().load(newspaperData.newspaper.media)
                        .into(findViewById<ImageView>(R.id.imgNewspaper))

                }
            }
            // A network failure does nothing, so the image stays empty and file_url keeps its
            // value.
            override fun onFailure(call: Call, e: IOException) {

            }
        })

        // Formats the device's current date as day, month and four-digit year separated by
        // slashes.
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        val currentDate = sdf.format(Calendar.getInstance().time)
        findViewById<TextView>(R.id.mainDate).text = currentDate

        initLayout()
        initListeners()
    }

    private fun initLayout() {
        if (Preference(this).isRtlEnabled) {
            findViewById<ImageView>(R.id.ivBack).rotation = 180f
        }
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDigital).setOnClickListener(this)
        findViewById<Button>(R.id.ivSyndromes).setOnClickListener(this)
        findViewById<Button>(R.id.ivEpaper).setOnClickListener(this)
    }


    override fun onClick(v: View) {
        // Each branch looks the button up again by id and compares it with the clicked view.
        // ivDigital finishes the screen, while ivBack goes through the normal back handling.
        when (v) {
            findViewById<ImageView>(R.id.ivDigital) -> {
                finish()
            }
            findViewById<Button>(R.id.ivSyndromes) -> {
                val browserIntent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://subscription.newspaper.example/")
                    )
                startActivity(browserIntent)
            }
            findViewById<Button>(R.id.ivEpaper) -> {
                val browserIntent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://epaper.newspaper.example/")
                    )
                startActivity(browserIntent)
            }
            findViewById<ImageView>(R.id.ivBack) -> {
                onBackPressed()
            }
        }
    }

    // Opens the front page image in the zoomable viewer.
    fun ZoomImage(view: View) {
        val intent = Intent(this, LoupeActivity::class.java)
        intent.putExtra("newspapaerUrl", file_url)
        startActivity(intent)
    }

}
