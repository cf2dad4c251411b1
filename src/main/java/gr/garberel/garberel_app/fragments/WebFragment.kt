/*
 * Shows a web page inside a fragment and decides, link by link, whether the WebView, another
 * screen or an outside app handles it. newInstance stores the URL in the arguments, onCreateView
 * reads it back, and onViewCreated calls initLayout, which installs the WebViewClient, sets a
 * cookie carrying the stored pianoIdToken and loads the page. The client routes each click by URL
 * substring and hands possible post links to SyncPost. After every page commit and finish it runs
 * injectCSS, which inserts the bundled stylesheet and, for signed-out users, points subscription
 * buttons at the login page.
 */
package gr.garberel.garberel_app.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.facebook.shimmer.ShimmerFrameLayout
import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.activities.common.BaseActivity
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.extensions.openPostActivityNew
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.sync.SyncPost
import java.io.InputStream

class WebFragment : Fragment() {
    private lateinit var itemView: View
    private lateinit var myWebView: WebView
    private lateinit var mShimmerViewContainer: ShimmerFrameLayout
    /**
     * Null when the arguments lack "webUrl"; then nothing is loaded, and the shimmer stays up
     * because only onPageFinished hides it.
     */
    private var webUrl: String? = ""

    /**
     * Lazy because requireContext() throws before the fragment is attached; the first use comes in
     * initLayout or a client callback, after attachment.
     */
    private val prefs: Preference by lazy { Preference(requireContext()) }


    companion object {
        /**
         * The URL travels in the arguments Bundle so it is still there when the system recreates
         * the fragment through its no-argument constructor.
         */
        fun newInstance(webUrl: String) = WebFragment().apply {
            arguments = Bundle().apply {
                putString("webUrl", webUrl)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            webUrl = it.getString("webUrl")
        }

        itemView = inflater.inflate(R.layout.fragment_web, container, false)
        return itemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLayout()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initLayout() {
        // The shimmer is shown first and hidden in onPageFinished, so it covers the page while it
        // loads.
        mShimmerViewContainer = itemView.findViewById(R.id.mShimmerViewContainer)
        mShimmerViewContainer.visibility = View.VISIBLE
        myWebView = itemView.findViewById(R.id.web_view)

        myWebView.webViewClient = object : WebViewClient() {
            // Returning true means the WebView never navigates on its own; every branch either
            // loads the URL explicitly or hands it elsewhere. Checks run top to bottom, so a URL
            // matching two substrings takes the first branch.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // A URL containing "/syndromes/?_ptid=" counts as a completed payment: the host
                // activity gets RESULT_OK with key "successfully_paid" and closes.
                if (url.contains("/syndromes/?_ptid=")) {
                    val intent = Intent()
                    intent.putExtra("key", "successfully_paid")
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                } else if (url.contains("/games/crossword")) {
                    // An empty pianoIdToken means signed out, so the sign-in screen opens and the
                    // current page stays; the sudoku branch below follows the same rule.
                    if (prefs.pianoIdToken.isEmpty()) {
                        (activity as BaseActivity?)?.openSignIn()
                    } else {
                        view.loadUrl(url)
                    }
                } else if (url.contains("/games/sudoku")) {
                    if (prefs.pianoIdToken.isEmpty()) {
                        (activity as BaseActivity?)?.openSignIn()
                    } else {
                        view.loadUrl(url)
                    }
                } else if (url.contains("https://www.garberel.gr/login")) {
                    (activity as BaseActivity?)?.openSignIn()
                } else if (url.contains("mailto:")) {
                    // The intent is wrapped in a chooser, and a missing handler shows a toast
                    // instead of crashing.
                    try {
                        val intent =
                            Intent(
                                Intent.ACTION_SENDTO,
                                Uri.parse(url)
                            ) // it's not ACTION_SEND
                        startActivity(Intent.createChooser(intent, "Email"))
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            context,
                            "There is no email client installed.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else if (url.contains("tel:")) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    try {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))

                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            context,
                            "There is no phone client installed.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    val postIdInURL = extractNumericSegmentFromUrl(url)
                    if (postIdInURL.isNullOrEmpty() || url.contains("columns/360")) {
                        view.loadUrl(url)
                    } else {
                        // The whole URL is passed, not the extracted digits; the result arrives
                        // later through the listener, after this method has already returned true.
                        SyncPost.getPostById(
                            view.context,
                            url,
                            object : ResultListener<PostItem> {
                                override fun onResult(value: PostItem?) {
                                    // A link that is no post is loaded as a page.
                                    value?.let {
                                        view.openPostActivityNew(view.context, value)
                                    } ?: view.loadUrl(url)
                                }
                            }
                        )
                    }
                }

                return true
            }

            // Styling is injected as soon as content is drawn and again in onPageFinished; each
            // call appends another style element.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                injectCSS()
                super.onPageCommitVisible(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                injectCSS()
                mShimmerViewContainer.visibility = View.GONE
                myWebView.visibility = View.VISIBLE
                super.onPageFinished(view, url)
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView?, handler: HttpAuthHandler, host: String?, realm: String?
            ) {
                val authHost = host?.lowercase()
                if (authHost != null &&
                    (authHost == "garberel.gr" || authHost.endsWith(".garberel.gr"))
                ) {
                    // Fixed credentials go only to garberel.gr and its subdomains; other hosts get
                    // WebViewClient's default handling, which cancels the request.
                    handler.proceed("HTTP_AUTH_USER_PLACEHOLDER", "HTTP_AUTH_PASSWORD_PLACEHOLDER")
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm)
                }
            }

        }


        // The cookie is set before loadUrl so the first request already carries it;
        // domain=.garberel.gr sends it to every subdomain as well.
        webUrl?.let {
            val cookie: String =
                "__utp="+prefs.pianoIdToken+"; path=/; secure=true; samesite=Lax; domain=.garberel.gr"
            CookieManager.getInstance().setCookie(it, cookie)

            myWebView.loadUrl(it)
        }

        // JavaScript must be on for the javascript: URL built in injectCSS to run.
        myWebView.settings.javaScriptEnabled = true
        myWebView.settings.allowContentAccess = true
        myWebView.settings.domStorageEnabled = true
        myWebView.settings.useWideViewPort = true

    }

    /**
     * Returns the first run of digits anywhere in the URL, or null if there is none; "a1b22" gives
     * "1".
     */
    fun extractNumericSegmentFromUrl(url: String): String? {
        val regex = Regex("\\d+")
        return regex.find(url)?.value
    }


    /**
     * Sends the page a single javascript: URL that first runs the optional button script and then
     * appends a style element holding the "style.css" asset.
     */
    private fun injectCSS() {
        var customizeJs = ""

        // Signed-out users get their subscription/newsletter buttons redirected to the login page
        if (prefs.pianoIdToken.isEmpty()){
            // Matched buttons lose the "newsletter-select" class, so a later injection's
            // querySelectorAll skips them and does not attach the handler again.
            customizeJs += "function handleNewsletterClick(event) { event.preventDefault(); location.href='https://www.garberel.gr/login'; } var buttons = document.querySelectorAll('.newsletter-select'); buttons.forEach(function(button) { button.classList.add('newsletter-app'); button.classList.remove('newsletter-select'); button.removeEventListener('click', handleNewsletterClick); button.addEventListener('click', handleNewsletterClick); });"
            customizeJs += "function handleYearlyClick(event) { event.preventDefault(); location.href='https://www.garberel.gr/login'; } var buttons = document.querySelectorAll('.k-yearly'); buttons.forEach(function(button) { button.classList.add('k-yearly'); button.classList.remove('k-monthly'); button.removeEventListener('click', handleYearlyClick); button.addEventListener('click', handleYearlyClick); });"
            customizeJs += "function handleMonthlyClick(event) { event.preventDefault(); location.href='https://www.garberel.gr/login'; } var buttons = document.querySelectorAll('.k-monthly'); buttons.forEach(function(button) { button.classList.add('k-monthly'); button.classList.remove('k-monthly'); button.removeEventListener('click', handleMonthlyClick); button.addEventListener('click', handleMonthlyClick); });"
        }

        try {
            val inputStream: InputStream = itemView.context.assets.open("style.css")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()

            // NO_WRAP keeps the Base64 text free of line breaks, so it fits inside the
            // single-quoted JS string that window.atob decodes.
            val encoded: String = Base64.encodeToString(buffer, Base64.NO_WRAP)
            myWebView.loadUrl(
                "javascript:(function() {" +
                        customizeJs +
                        "var parent = document.getElementsByTagName('head').item(0);" +
                        "var style = document.createElement('style');" +
                        "style.type = 'text/css';" +
                        "style.innerHTML = window.atob('" + encoded + "');" +
                        "parent.appendChild(style)" +
                        "})()"
            )
        } catch (e: Exception) {
            // Any failure is only logged; the script is never sent, so neither the styling nor the
            // button changes reach the page.
            e.printStackTrace()
        }
    }
}
