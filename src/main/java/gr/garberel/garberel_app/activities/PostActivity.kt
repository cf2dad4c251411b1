/*
 * Shows one article that arrives as JSON in the launching intent. It picks one of several layouts
 * from the article's category, hypertitle, lead and videos, then builds the chosen screen.
 * onCreate decodes the post and starts a background refetch whose content fills the article
 * WebView. It then runs layout, value, listener, ad and Piano setup in that order, all keyed by
 * one layoutType string: "plain", "special-reports" or "interactive". Links tapped in the article
 * are routed to other screens or to a new PostActivity, and related posts, hashtags and Piano
 * recommendations feed RecyclerViews. Comments open a second WebView running the Disqus embed,
 * signed with the Piano user's name and email, which pianoArticleSetup fetches into shared fields.
 */
package gr.garberel.garberel_app.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.TranslateAnimation
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson

import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.activities.common.BaseActivity
import gr.garberel.garberel_app.adapters.DemoInfiniteAdapter
import gr.garberel.garberel_app.adapters.HashTagAdapter
import gr.garberel.garberel_app.adapters.RecommendationsAdapter
import gr.garberel.garberel_app.adapters.RelatedAdapter
import gr.garberel.garberel_app.adapters.ViewAllAdapter
import gr.garberel.garberel_app.database.Config
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.extensions.bookmark
import gr.garberel.garberel_app.extensions.getPostIdFromUrl
import gr.garberel.garberel_app.extensions.openMainPage
import gr.garberel.garberel_app.extensions.openOpinionPage
import gr.garberel.garberel_app.extensions.openPost
import gr.garberel.garberel_app.extensions.openRoiPage
import gr.garberel.garberel_app.extensions.setBookmarkIcon
import gr.garberel.garberel_app.extensions.setHtml
import gr.garberel.garberel_app.extensions.share
import gr.garberel.garberel_app.interfaces.OnHashTagClickListener
import gr.garberel.garberel_app.interfaces.OpenPostListener
import gr.garberel.garberel_app.interfaces.ResultListener
import gr.garberel.garberel_app.network.PostsService
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.garberel_app.network.dto.CategoryType
import gr.garberel.garberel_app.network.dto.FileMeta
import gr.garberel.garberel_app.network.dto.PostItem
import gr.garberel.garberel_app.network.dto.Tag
import gr.garberel.garberel_app.network.sync.SyncPost
import gr.garberel.garberel_app.network.sync.SyncTags
import gr.garberel.garberel_app.utils.ActivityUtil
import gr.garberel.garberel_app.utils.ImageLoadingUtil
import gr.garberel.garberel_app.utils.UriChromeClient

import io.piano.android.composer.Composer
import io.piano.android.composer.listeners.ExperienceExecuteListener
import io.piano.android.composer.listeners.MeterListener
import io.piano.android.composer.listeners.NonSiteListener
import io.piano.android.composer.listeners.SetResponseVariableListener
import io.piano.android.composer.listeners.ShowFormListener
import io.piano.android.composer.listeners.ShowLoginListener
import io.piano.android.composer.listeners.ShowRecommendationsListener
import io.piano.android.composer.listeners.ShowTemplateListener
import io.piano.android.composer.listeners.UserSegmentListener
import io.piano.android.composer.model.ExperienceRequest
import io.piano.android.composer.model.events.Meter
import io.piano.android.composer.showtemplate.ComposerJs
import io.piano.android.composer.showtemplate.ShowTemplateController
import io.piano.android.cxense.CxenseSdk
import io.piano.android.cxense.LoadCallback
import io.piano.android.cxense.model.WidgetItem
import io.piano.android.id.PianoId
import io.piano.android.showform.ShowFormController

import kotlinx.android.synthetic.main.activity_post.*
import kotlinx.android.synthetic.main.activity_post_video.videoPager

import org.json.JSONObject

import java.net.URI

/**
 * The activity is its own click, bottom-navigation, hashtag, open-post and fullscreen listener, so
 * views, adapters and the WebView chrome client all call back into this one instance.
 */
class PostActivity : BaseActivity(), View.OnClickListener, OpenPostListener,
    NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener,
    UriChromeClient.FullscreenInterface, OnHashTagClickListener {

    /**
     * Assigned first thing in onCreate and read by every later setup step; the background refetch
     * replaces only its content field, so all other fields stay as the intent passed them.
     */
    private lateinit var postItem: PostItem
    /**
     * True only between onStart and onStop; it is exposed through the isRunning() override.
     */
    private var isRunning: Boolean = false
    private lateinit var adapter: ViewAllAdapter
    private lateinit var hashTagAdapter: HashTagAdapter
    /**
     * The three user fields are written by the PianoId.getUserInfo callback and stay null until it
     * returns or if it fails; the comments button checks them before building the comment page.
     */
    private var firstName: String? = null
    private var lastName: String? = null
    private var email: String? = null

    /**
     * Request code for the WebActivity launched from article links; onActivityResult reacts only
     * to this value.
     */
    val REQUEST_CODE = 1
    private var showTemplateController: ShowTemplateController? = null
    private var context: Context = this
    /**
     * Every form controller Piano asks this screen to show is kept here for the activity's
     * lifetime.
     */
    private val showFormControllers = mutableListOf<ShowFormController>()
    /**
     * Tag names listed here are dropped from the hashtag strip in loadTag; the comparison is exact
     * and case-sensitive.
     */
    val plans = arrayOf("SUBK", "REGK", "PAIDK", "FREK", "APPK")
    /**
     * Created on first access; the safe call yields null when getRetrofitInstance returns null.
     */
    private val postsService: PostsService? by lazy {
        RetrofitClientInstance.getRetrofitInstance(applicationContext)?.create(PostsService::class.java)
    }
    private val tagsService: SyncTags by lazy { SyncTags }
    private var page = 1
    private var postItems = ArrayList<PostItem>()
    private var tagList = ArrayList<Tag>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The post must be decoded before setContentView, because the layout choice below reads
        // its category, videos, lead and hypertitle.
        postItem = loadPostItem()
        // The refetched post supplies only the body HTML, which is rendered through loadWebView; a
        // null result leaves the WebView empty.
        SyncPost.getPostById(applicationContext, postItem.url, object : ResultListener<PostItem?> {
            override fun onResult(value: PostItem?) {
                value?.let {
                    postItem.content = it.content
                    loadWebView()
                }
            }
        })
        // Only the special-reports and interactive branches change this value. Live, video,
        // gallery and no-image layouts all keep "plain", so the later init steps treat them as
        // plain articles.
        var layoutType = "plain"

        // With a category, videos win first, then the category groups, then a "LIVE" lead, then a
        // hypertitle of exactly "SPECIAL REPORTS". For example, category "news" with hypertitle
        // "SPECIAL REPORTS" gives activity_post with layoutType "special-reports", while
        // "photography" gives the gallery layout with layoutType "plain".
        if (!postItem.categoryName.isNullOrEmpty()) {
            if (postItem.nx_videos.size > 0) {
                setContentView(R.layout.activity_post_video)
            } else {
                when (postItem.categoryName) {
                    "photography",
                    "sketches" -> {
                        setContentView(R.layout.activity_post_gallery)
                    }
                    "opinion",
                    "readers",
                    "podcasts" -> {
                        setContentView(R.layout.activity_post_no_image)
                    }
                    else -> {
                        if (!postItem.lead.isNullOrEmpty() && postItem.lead == "LIVE") {
                            setContentView(R.layout.activity_live_post)
                        } else if (!postItem.hypertitle.isNullOrEmpty() && postItem.hypertitle == "SPECIAL REPORTS") {
                            layoutType = "special-reports"
                            setContentView(R.layout.activity_post)
                        } else setContentView(R.layout.activity_post)
                    }
                }
            }

        } else {
            // Without a category, a "LONGFORM" hypertitle selects the interactive layout. The
            // special-reports check here compares against the mixed-case "Special Reports", so a
            // post with no category, hypertitle "Special Reports" and no LIVE lead gets the
            // special-reports layout.
            if (!postItem.hypertitle.isNullOrEmpty()) {
                if (postItem.hypertitle == "LONGFORM" || postItem.categoryName == "INTERACTIVE") {
                    setContentView(R.layout.activity_post_interactive)
                    layoutType = "interactive"
                } else if (!postItem.lead.isNullOrEmpty() && postItem.lead == "LIVE") {
                    setContentView(R.layout.activity_live_post)
                } else if (!postItem.hypertitle.isNullOrEmpty() && postItem.hypertitle == "Special Reports"
                ) {
                    layoutType = "special-reports"
                    setContentView(R.layout.activity_post)
                } else setContentView(R.layout.activity_post)
            } else if (!postItem.lead.isNullOrEmpty() && postItem.lead == "LIVE") {
                setContentView(R.layout.activity_live_post)
            } else if (!postItem.hypertitle.isNullOrEmpty() && postItem.hypertitle == "Special Reports"
            ) {
                layoutType = "special-reports"
                setContentView(R.layout.activity_post)
            } else setContentView(R.layout.activity_post)
        }

        navigation?.setOnNavigationItemSelectedListener(this)
        // Making menu group 0 non-checkable keeps the bottom bar from highlighting any item on
        // this screen.
        navigation.getMenu().setGroupCheckable(0, false, true)
        ActivityUtil.setLayoutDirection(this, layoutDirection, R.id.coordinatorParent)
        // initLayout must run before initValues, because initValues fills the ViewAllAdapter and
        // HashTagAdapter that initLayout creates.
        initLayout(layoutType)
        initValues(layoutType)
        initListeners(layoutType)
        initAds(layoutType)
        // This runs once per article screen, so every opened post counts toward the interstitial
        // threshold.
        incrementAdsCounterAndShowAds()
        pianoArticleSetup(layoutType)
    }

    /**
     * Banners are set up only for plain and special-reports layouts, so the interactive layout
     * gets neither. The bottom banner loads only for plain posts outside "photography" and
     * "sketches"; a special report or a photography post shows the top banner and hides the bottom
     * one.
     */
    private fun initAds(layoutType: String) {
        if (layoutType == "plain" || layoutType == "special-reports") {
            val adRequest = PublisherAdRequest.Builder().build()
            // The top slot accepts any of three banner sizes, and the ad server picks one of them.
            publisherAdViewTop.setAdSizes(*arrayOf(
                AdSize(320, 50),
                AdSize(320, 100),
                AdSize(360, 120)
            ))
            publisherAdViewTop.loadAd(adRequest)
            if ((postItem.categoryName != "photography" && postItem.categoryName != "sketches") && layoutType != "special-reports") {
                val adRequest = PublisherAdRequest.Builder().build()
                publisherAdViewBottom.setAdSizes(*arrayOf(
                    AdSize(300, 250),
                    AdSize(300, 600),
                    AdSize(336, 280)
                ))
                publisherAdViewBottom.loadAd(adRequest)
            } else {
                publisherAdViewBottom.visibility = View.GONE
            }
        }
    }

    /**
     * Builds the media header, the related-post and hashtag lists, and the scroll behaviour that
     * hides and shows the bottom navigation.
     */
    private fun initLayout(layoutType: String) {
        // A post with videos uses the video pager, with the first image's URL as its cover. This
        // expects nx_images to hold at least one entry whenever nx_videos is non-empty, since
        // index 0 is read directly.
        if (postItem.nx_videos.isNotEmpty()) {
            var imageUrl = postItem.nx_images[0].file_url

            // An empty first image URL is replaced by the site's default image, so the pager
            // always receives a non-empty cover.
            if (imageUrl.isNullOrEmpty()) imageUrl =
                "https://www.newsportal.example/k-default-image.jpg"
            else imageUrl = postItem.nx_images[0].file_url

            val adapter = DemoInfiniteAdapter(videoPager.context, postItem.nx_videos, imageUrl, true)
            videoPager.adapter = adapter
        } else {
            if (postItem.nx_images.count() > 0) {
                val imageList = ArrayList<String>()
                for (item: FileMeta? in postItem.nx_images) {
                    // Entries are expected to be non-null; the !! assertion throws on a null
                    // entry.
                    imageList.add(item!!.file_url)
                }
                slider.setItems(imageList)
            }
        }

        // SKETCHES DISPLAY CAROUSEL
        if (!postItem.categoryName.isNullOrEmpty() && postItem.categoryName == "sketches") {
            // For sketches the slider is reset to the first image only, replacing any full list
            // set just above.
            val imageList = ArrayList<String>()
            imageList.add(postItem.nx_images[0].file_url)
            slider.setItems(imageList)
        }

        val itemList = ArrayList<PostItem>()
        // Starts with an empty list; getRelatedNews fills it from postItem.related during
        // initValues.
        adapter = ViewAllAdapter(itemList, this, ViewAllAdapter.TYPE_RELATED)
        // rvRecommendedNews gets only a layout manager here; its adapter is attached when Piano
        // delivers recommendations.
        rvRecommendedNews.layoutManager = GridLayoutManager(this, 2)
        rvRecentNews.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvRecentNews.adapter = adapter
        // Special reports show related posts as a two-column grid instead of the horizontal strip
        // set just above.
        if (layoutType == "special-reports") {
            rvRecentNews.layoutManager = GridLayoutManager(this, 2)
            rvRecentNews.adapter = adapter
        }

        val tagArray = ArrayList<Tag>()
        hashTagAdapter = HashTagAdapter(tagArray, this)
        // Flexbox wraps hashtag chips onto new rows, aligned to the start edge.
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.justifyContent = JustifyContent.FLEX_START
        rvTags.layoutManager = layoutManager
        rvTags.adapter = hashTagAdapter

        // Captured by the listener below so each scroll direction animates the navigation only
        // once. Scrolling from 0 to 40 slides it down once; further downward events are ignored
        // until the first upward scroll slides it back.
        var isScrolledUp = true
        postParent?.let {
            it.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                // Scroll view gone & visible
                if (scrollY > oldScrollY) {
                    if (isScrolledUp) {
                        isScrolledUp = false
                        slideDown(navigation)
                    }
                }
                if (scrollY < oldScrollY) {
                    if (!isScrolledUp) {
                        isScrolledUp = true
                        slideUp(navigation)
                    }
                }
            })
        }
    }


    /**
     * Enables JavaScript for the Disqus embed and loads the generated page with the site as base
     * URL, so the page runs with the site's origin rather than an opaque one.
     */
    private fun initComments(email: String, firstName: String, lastName: String) {
        findViewById<WebView>(R.id.commentWebView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.commentWebView).settings.builtInZoomControls = true

        commentWebView.requestFocusFromTouch()
        commentWebView.webChromeClient = WebChromeClient()

        val commentHtml = getDisqusHtmlComment(postItem.url, email, firstName, lastName)
        commentWebView.loadDataWithBaseURL("https://www.newsportal.example/", commentHtml, "text/html", "UTF-8", "")
    }

    /**
     * Builds a minimal page that sets the Disqus identifier and shortname globals and appends the
     * embed script only after the window load event fires.
     */
    private fun getHtmlComment(idPost: String, shortName: String): String {
        return ("<!DOCTYPE html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, "
                + "shrink-to-fit=no\"></head><body><div id='disqus_thread'></div></body><script type='text/javascript'>"
                + "var disqus_identifier = '" + idPost + "';"
                + "var disqus_shortname = '" + shortName + "';"
                + " window.addEventListener('load', (event) => {"
                + "(function() { "
                + "var d = document, s = d.createElement('script'); "

                + "s.src = 'https://stage-newsportal.disqus.example/embed.js'; "

                + "s.setAttribute('data-timestamp', +new Date()); "
                + "(d.head || d.body).appendChild(s); "
                + "})();});</script></html>")
    }

    /**
     * Builds the comment page with a bundled HMAC-SHA1 routine. Its script takes the part of the
     * mail before the last "@" as username, or firstName plus the first letter of lastName when
     * both are non-empty. It base64-encodes the JSON of id, username and email, signs "message
     * timestamp" and passes "message signature timestamp" as remote_auth_s3. JSONObject.quote
     * turns each Kotlin value into a valid JavaScript string literal, escaping quotes and
     * backslashes.
     */
    private fun getDisqusHtmlComment(url: String, mail: String, fName: String, lName: String): String {
        return """<!DOCTYPE html>
          <html>
          <head>
            <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
          </head>
          <body>
            <div id='disqus_thread'></div>
            <script>
            var CryptoJS = CryptoJS || function (g, l) { var e = {}, d = e.lib = {}, m = function () { }, k = d.Base = { extend: function (a) { m.prototype = this; var c = new m; a && c.mixIn(a); c.hasOwnProperty("init") || (c.init = function () { c.${'$'}super.init.apply(this, arguments) }); c.init.prototype = c; c.${'$'}super = this; return c }, create: function () { var a = this.extend(); a.init.apply(a, arguments); return a }, init: function () { }, mixIn: function (a) { for (var c in a) a.hasOwnProperty(c) && (this[c] = a[c]); a.hasOwnProperty("toString") && (this.toString = a.toString) }, clone: function () { return this.init.prototype.extend(this) } }, p = d.WordArray = k.extend({ init: function (a, c) { a = this.words = a || []; this.sigBytes = c != l ? c : 4 * a.length }, toString: function (a) { return (a || n).stringify(this) }, concat: function (a) { var c = this.words, q = a.words, f = this.sigBytes; a = a.sigBytes; this.clamp(); if (f % 4) for (var b = 0; b < a; b++) c[f + b >>> 2] |= (q[b >>> 2] >>> 24 - 8 * (b % 4) & 255) << 24 - 8 * ((f + b) % 4); else if (65535 < q.length) for (b = 0; b < a; b += 4) c[f + b >>> 2] = q[b >>> 2]; else c.push.apply(c, q); this.sigBytes += a; return this }, clamp: function () { var a = this.words, c = this.sigBytes; a[c >>> 2] &= 4294967295 << 32 - 8 * (c % 4); a.length = g.ceil(c / 4) }, clone: function () { var a = k.clone.call(this); a.words = this.words.slice(0); return a }, random: function (a) { for (var c = [], b = 0; b < a; b += 4) c.push(4294967296 * g.random() | 0); return new p.init(c, a) } }), b = e.enc = {}, n = b.Hex = { stringify: function (a) { var c = a.words; a = a.sigBytes; for (var b = [], f = 0; f < a; f++) { var d = c[f >>> 2] >>> 24 - 8 * (f % 4) & 255; b.push((d >>> 4).toString(16)); b.push((d & 15).toString(16)) } return b.join("") }, parse: function (a) { for (var c = a.length, b = [], f = 0; f < c; f += 2) b[f >>> 3] |= parseInt(a.substr(f, 2), 16) << 24 - 4 * (f % 8); return new p.init(b, c / 2) } }, j = b.Latin1 = { stringify: function (a) { var c = a.words; a = a.sigBytes; for (var b = [], f = 0; f < a; f++) b.push(String.fromCharCode(c[f >>> 2] >>> 24 - 8 * (f % 4) & 255)); return b.join("") }, parse: function (a) { for (var c = a.length, b = [], f = 0; f < c; f++) b[f >>> 2] |= (a.charCodeAt(f) & 255) << 24 - 8 * (f % 4); return new p.init(b, c) } }, h = b.Utf8 = { stringify: function (a) { try { return decodeURIComponent(escape(j.stringify(a))) } catch (c) { throw Error("Malformed UTF-8 data"); } }, parse: function (a) { return j.parse(unescape(encodeURIComponent(a))) } }, r = d.BufferedBlockAlgorithm = k.extend({ reset: function () { this._data = new p.init; this._nDataBytes = 0 }, _append: function (a) { "string" == typeof a && (a = h.parse(a)); this._data.concat(a); this._nDataBytes += a.sigBytes }, _process: function (a) { var c = this._data, b = c.words, f = c.sigBytes, d = this.blockSize, e = f / (4 * d), e = a ? g.ceil(e) : g.max((e | 0) - this._minBufferSize, 0); a = e * d; f = g.min(4 * a, f); if (a) { for (var k = 0; k < a; k += d) this._doProcessBlock(b, k); k = b.splice(0, a); c.sigBytes -= f } return new p.init(k, f) }, clone: function () { var a = k.clone.call(this); a._data = this._data.clone(); return a }, _minBufferSize: 0 }); d.Hasher = r.extend({ cfg: k.extend(), init: function (a) { this.cfg = this.cfg.extend(a); this.reset() }, reset: function () { r.reset.call(this); this._doReset() }, update: function (a) { this._append(a); this._process(); return this }, finalize: function (a) { a && this._append(a); return this._doFinalize() }, blockSize: 16, _createHelper: function (a) { return function (b, d) { return (new a.init(d)).finalize(b) } }, _createHmacHelper: function (a) { return function (b, d) { return (new s.HMAC.init(a, d)).finalize(b) } } }); var s = e.algo = {}; return e }(Math); (function () { var g = CryptoJS, l = g.lib, e = l.WordArray, d = l.Hasher, m = [], l = g.algo.SHA1 = d.extend({ _doReset: function () { this._hash = new e.init([1732584193, 4023233417, 2562383102, 271733878, 3285377520]) }, _doProcessBlock: function (d, e) { for (var b = this._hash.words, n = b[0], j = b[1], h = b[2], g = b[3], l = b[4], a = 0; 80 > a; a++) { if (16 > a) m[a] = d[e + a] | 0; else { var c = m[a - 3] ^ m[a - 8] ^ m[a - 14] ^ m[a - 16]; m[a] = c << 1 | c >>> 31 } c = (n << 5 | n >>> 27) + l + m[a]; c = 20 > a ? c + ((j & h | ~j & g) + 1518500249) : 40 > a ? c + ((j ^ h ^ g) + 1859775393) : 60 > a ? c + ((j & h | j & g | h & g) - 1894007588) : c + ((j ^ h ^ g) - 899497514); l = g; g = h; h = j << 30 | j >>> 2; j = n; n = c } b[0] = b[0] + n | 0; b[1] = b[1] + j | 0; b[2] = b[2] + h | 0; b[3] = b[3] + g | 0; b[4] = b[4] + l | 0 }, _doFinalize: function () { var d = this._data, e = d.words, b = 8 * this._nDataBytes, g = 8 * d.sigBytes; e[g >>> 5] |= 128 << 24 - g % 32; e[(g + 64 >>> 9 << 4) + 14] = Math.floor(b / 4294967296); e[(g + 64 >>> 9 << 4) + 15] = b; d.sigBytes = 4 * e.length; this._process(); return this._hash }, clone: function () { var e = d.clone.call(this); e._hash = this._hash.clone(); return e } }); g.SHA1 = d._createHelper(l); g.HmacSHA1 = d._createHmacHelper(l) })(); (function () { var g = CryptoJS, l = g.enc.Utf8; g.algo.HMAC = g.lib.Base.extend({ init: function (e, d) { e = this._hasher = new e.init; "string" == typeof d && (d = l.parse(d)); var g = e.blockSize, k = 4 * g; d.sigBytes > k && (d = e.finalize(d)); d.clamp(); for (var p = this._oKey = d.clone(), b = this._iKey = d.clone(), n = p.words, j = b.words, h = 0; h < g; h++) n[h] ^= 1549556828, j[h] ^= 909522486; p.sigBytes = b.sigBytes = k; this.reset() }, reset: function () { var e = this._hasher; e.reset(); e.update(this._iKey) }, update: function (e) { this._hasher.update(e); return this }, finalize: function (e) { var d = this._hasher; e = d.finalize(e); d.reset(); return d.finalize(this._oKey.clone().concat(e)) } }) })();
            var DISQUS_SECRET = "YOUR_DISQUS_SECRET_KEY";
            var DISQUS_PUBLIC = "YOUR_DISQUS_PUBLIC_KEY";
            var mymail = ${JSONObject.quote(mail)};
            var firstName = ${JSONObject.quote(fName)};
            var lastName = ${JSONObject.quote(lName)};
            let username = mymail.substring(0, mymail.lastIndexOf("@"));
            if (firstName && lastName)
            {
              username = firstName + " " + lastName.charAt(0);
            }
            let ddata = {
              id: mymail,
              username: username,
              email: mymail
            };
            function disqusSignon(ddata) {
              var disqusData = ddata;
              var disqusStr = JSON.stringify(disqusData);
              var timestamp = Math.round(+new Date() / 1000);
              var message = btoa(unescape(encodeURIComponent(disqusStr))).toString('base64');
              var result = CryptoJS.HmacSHA1(message + " " + timestamp, DISQUS_SECRET);
              var hexsig = CryptoJS.enc.Hex.stringify(result);
              return {
                pubKey: DISQUS_PUBLIC,
                auth: message + " " + hexsig + " " + timestamp
              };
            }
            const conf = disqusSignon(ddata);
            (function() {
              var d = document, s = d.createElement('script');
              s.src = 'https://https-www-newsportal.disqus.example/embed.js';
              s.setAttribute('data-timestamp', +new Date());
              (d.head || d.body).appendChild(s);
            })();
            </script>
            <script>
              var disqus_config = function () {
                this.page.url = ${JSONObject.quote(url)};                this.page.identifier = ${JSONObject.quote(url)};                this.page.remote_auth_s3 = conf.auth;
                this.page.api_key = conf.pubKey;
              };
            </script>
          </body>
          </html>"""
    }

    /**
     * Configures the Piano Composer for this article and asks it for an experience. A stored Piano
     * token identifies the user to Composer and fetches their profile into the name and email
     * fields; no token clears the Composer user.
     */
    private fun pianoArticleSetup(layoutType: String) {
        val accessToken = prefs.pianoIdToken
        if (accessToken.isNotEmpty()) {
            // The callback returns asynchronously; getOrNull leaves each field null when the
            // lookup fails, so comments will ask for sign-in.
            PianoId.getUserInfo(accessToken) { userInfo ->
                firstName = userInfo.getOrNull()?.firstName
                lastName = userInfo.getOrNull()?.lastName
                email = userInfo.getOrNull()?.email
            }
            Composer.getInstance().userToken(accessToken)
        } else {
            Composer.getInstance().userToken(null)
        }
        // The request carries the post URL, author (when non-empty), every tag name, the
        // hypertitle as content section and the post date as creation time, for Piano to match
        // against its rules.
        val builder = ExperienceRequest.Builder()
            .url(postItem.url)
        if (postItem.author.isNotEmpty()) builder.contentAuthor(postItem.author)

        if (postItem.tags.isNotEmpty()) {
            for (tag in postItem.tags) {
                builder.tag(tag.name)
            }
        }

        postItem.hypertitle?.let { builder.contentSection(it) }
        builder.contentCreated(postItem.date)
        val experienceRequest = builder
            .debug(true)
            .build()

        // Used only for special reports; tapping an item opens ViewAllActivity with that item's
        // name and type and an empty category id.
        val pianoAdapterRelated = RelatedAdapter { relatedItem, _ ->
            val intent = Intent(this, ViewAllActivity::class.java)
            intent.putExtra("categoryId", "")
            intent.putExtra("categoryName", relatedItem.getName())
            intent.putExtra("categoryFeatures", relatedItem.getType())
            startActivity(intent)
        }

        val pianoAdapter = RecommendationsAdapter { item, _ -> openPost(item) }

        // Most listeners are no-ops. The meter listener reports whether the meter is active,
        // templates and forms are shown over this activity, and a recommendations event loads the
        // named Cxense widget for this experience.
        Composer.getInstance().getExperience(experienceRequest, listOf(
            ExperienceExecuteListener { },
            UserSegmentListener { },
            ShowLoginListener { },
            MeterListener { event ->
                event.eventData.state == Meter.MeterState.ACTIVE
            },
            ShowTemplateListener { event ->
                showTemplateController = ShowTemplateController.show(
                    this@PostActivity,
                    event,
                    object : ComposerJs {}
                )
                showTemplateController?.show(this@PostActivity)
            },
            ShowFormListener { event ->
                val controller = ShowFormController(event, prefs.pianoIdToken) { }
                controller.show(this@PostActivity)
                showFormControllers.add(controller)
            },
            SetResponseVariableListener { },
            NonSiteListener { },
            ShowRecommendationsListener { event ->
                CxenseSdk.getInstance().loadWidgetRecommendations(
                    event.eventData.widgetId,
                    null,
                    null,
                    null,
                    null,
                    event.eventExecutionContext.experienceId,
                    object : LoadCallback<List<WidgetItem>> {
                        override fun onSuccess(data: List<WidgetItem>) {
                            // Adapters are swapped on the main thread, as RecyclerView requires.
                            runOnUiThread {
                                if (layoutType == "special-reports") {
                                    // Replaces the related-post ViewAllAdapter that initLayout
                                    // attached to rvRecentNews.
                                    rvRecentNews.adapter = pianoAdapterRelated
                                    pianoAdapterRelated.submitList(data)
                                } else {
                                    rvRecommendedNews.adapter = pianoAdapter
                                    pianoAdapter.submitList(data)
                                }
                            }
                        }

                        // A failed widget load changes nothing, so the recommendation list stays
                        // empty.
                        override fun onError(throwable: Throwable) {
                        }
                    }
                )
            },
        )) { }
    }


    // slide the view from below itself to the current position
    fun slideUp(view: View) {
        // The view is made visible first because it may have been hidden elsewhere. For a 56 px
        // tall view the animation starts 56 px below and ends at its normal place.
        view.visibility = View.VISIBLE
        val animation = TranslateAnimation(
            0f,  // fromXDelta
            0f,  // toXDelta
            view.height.toFloat(),  // fromYDelta
            0f // toYDelta
        )
        animation.duration = 500
        // fillAfter keeps the view at its end position after the animation finishes, so the two
        // methods toggle between on-screen and pushed-below.
        animation.fillAfter = true
        view.startAnimation(animation)
    }

    // slide the view from its current position to below itself
    fun slideDown(view: View) {
        // The view keeps its VISIBLE state; only its drawn position moves down by its own height.
        val animation = TranslateAnimation(
            0f,  // fromXDelta
            0f,  // toXDelta
            0f,  // fromYDelta
            view.height.toFloat() // toYDelta
        )
        animation.duration = 500
        animation.fillAfter = true
        view.startAnimation(animation)
    }

    /**
     * Counts opened articles in preferences. When the count equals
     * Config.promptForInterstitialCounter() it resets to 0 and shows an interstitial; with a
     * threshold of 5, every fifth opened post shows one.
     */
    private fun incrementAdsCounterAndShowAds() {
        prefs.setInterstitialAdCounter(prefs.getInterstitialAdCounter() + 1)
        if (prefs.getInterstitialAdCounter() == Config.promptForInterstitialCounter()) {
            prefs.setInterstitialAdCounter(0)
            showInterstitialAds()
        }
    }

    private fun loadTag(post: PostItem) {
        // The filter keeps tags whose names are not in plans; when every tag is filtered out, the
        // adapter keeps its empty list.
        val hashList = ArrayList<Tag>(post.tags.filterNot { plans.contains(it.name) })
        if (hashList.isNotEmpty()) hashTagAdapter.setData(hashList)
    }


    private fun loadPostItem(): PostItem {
        // Reads the "postItem" extra that launching screens fill with gson.toJson of a PostItem,
        // as openPost and the link handler below do.
        return gson.fromJson(intent.getStringExtra("postItem"), PostItem::class.java)
    }

    /**
     * Fills the toolbar, header image, title, author, date, related posts and hashtags for plain
     * and special-reports layouts; other layouts only get the back-arrow rotation and
     * related-title visibility.
     */
    private fun initValues(layoutType: String) {
        // Right-to-left mode turns the back arrow 180 degrees so it points the other way.
        if (Preference(context).isRtlEnabled) ivBack.rotation = 180F

        if (layoutType == "plain" || layoutType == "special-reports") {
            postItem.let { ImageLoadingUtil.load(context, it, ivPostBg) }

            // The bookmark icon is keyed by the numeric post id taken from the URL, so that id
            // must parse as an Int.
            tvToolbarSave.setBookmarkIcon(postItem.url.getPostIdFromUrl().toInt())
            postItem.hypertitle?.let {
                tvTag.setHtml(it)
            }

            tvItemTitle.setHtml(postItem.title)
            // An empty author hides the whole author row rather than showing a blank name.
            if (postItem.author.isNotEmpty()) {
                tvAuthor.setHtml(postItem.author)
            } else {
                llAuthor.visibility = View.GONE
            }

            tvDate.setHtml(postItem.date)

            if (postItem.related.isNotEmpty()) {
                getRelatedNews()
            }

            if (postItem.tags.isNotEmpty()) {
                loadTag(postItem)
            }
            if (layoutType == "special-reports") {
                recentTitle.text = "ΔΙΑΒΑΣΤΕ ΟΛΑ ΤΑ ΚΕΦΑΛΑΙΑ"
            }
        }

        // The related-news heading follows the related list for every layout, including those that
        // skip the block above.
        if (postItem.related.isNotEmpty()) recentTitle.visibility = View.VISIBLE
        else recentTitle.visibility = View.GONE
    }

    /**
     * Renders postItem.content in the article WebView: a theme-dependent style block is prepended
     * to the HTML, the whole is wrapped in a div with class app-class, and link handling and the
     * loading indicator are wired afterwards.
     */
    private fun loadWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        // UriChromeClient receives this activity as its fullscreen interface, so full-screen video
        // calls showFullscreen and hideFullscreen below.
        webView.webChromeClient = UriChromeClient(this, this)


        val styleCss: String
        // The light theme uses bundled fonts from the app assets and the site's article styles;
        // the dark theme uses a short style block for dark background, white text and fitted
        // media.
        if (Preference(this).isThemeLight) {
            styleCss =
                "<style>@font-face { font-family: 'news-light'; src: url(\"file:///android_asset/kainfo_light.otf\"); } @font-face { font-family: 'antenna-normal'; src: url(\"file:///android_asset/antenna_normal.otf\"); } a{font-weight: 700; color:#000; text-decoration: #108ec6 2px underline; text-decoration-thickness: 2px; text-decoration-color: #108ec6; text-underline-position: under;} figure, img{display: block;height: auto;width: 100%; margin:0 !important; padding:0 !important; } figure{ margin-bottom:20px !important;} p, .blog-wrapper-content-inner div, .blog-wrapper-content-inner ul {font-size:20px; line-height:28px; font-family:'news-light', sans-serif; color: #313942;} iframe{display: block;max-width:100%;margin-top:10px;margin-bottom:10px;}.iframe-responsive iframe { left: 0; top: 0; height: 100%; width: 100%; position: absolute; border: 0; }.iframe-responsive { overflow: hidden; padding-bottom: 56.25%; position: relative; height: 0; }.video-responsive iframe { left: 0; top: 0; height: 100%; width: 100%; position: absolute; border: 0; }.video-responsive { overflow: hidden; padding-bottom: 56.25%; position: relative; height: 0; } .article-plain h2 { font-weight: 700; font-family: 'Roboto', sans-serif !important; font-size: 20px; line-height: 22px; }.design_one.article-item.article-plain.large h2 { font-size: 20px; line-height: 26px; padding-left: 0px; }  .design_one.article-item.article-plain.large h2 a{color:#000;} .design_one_meta.headlines.blue, .design_one_meta.headlines { font-weight: 900; font-family: 'Roboto', sans-serif; font-size: 16px; line-height: 15px; display: block; letter-spacing: 0.15rem; margin: 0 0 14px; text-transform: uppercase; color: #2877a5; }blockquote:not(.twitter-tweet):not(.instagram-media) { font-family: 'antenna-normal', sans-serif !important; margin:0 !important;border-left: 5px solid #108ec6; padding: 0.25em 0 0.25em 1em; }blockquote p {padding:0 !important; font-weight: 800; font-family: 'antenna-normal', sans-serif !important; background: transparent; font-size: 23px; line-height: 32px; letter-spacing: .03em; color: #000; }h2{font-size: 1.75em; margin-bottom: 0.5714em; font-family:'antenna-normal', sans-serif !important;}blockquote.b-quote-3 { font-size: 18px !important; line-height: 26px !important; border: none !important; padding-left: 0 !important; padding-right: 0; text-indent: 45px; }blockquote.b-quote-3>p {font-family:'news-light', sans-serif !important; font-size: 20px !important; line-height: 28px !important; color: #161e29; position: relative; }blockquote.b-quote-3>p&:before { content: \"\"; background-image: url(\"data:image/svg+xml;base64,PHN2ZyB3aWR0aD0iMjYiIGhlaWdodD0iMTgiIHZpZXdCb3g9IjAgMCAyNiAxOCIgZmlsbD0ibm9uZSIgeG1sbnM9Imh0dHA6Ly93d3cudzMub3JnLzIwMDAvc3ZnIj4KPHBhdGggZD0iTTAgMTEuNjAwMUMwIDE0LjgyMSAyLjYgMTcuNDIxIDUuODIwOSAxNy40MjFDOS4wNDE3OSAxNy40MjEgMTEuNjQxOCAxNC44MjEgMTEuNjQxOCAxMS42MDAxQzExLjY0MTggOC4zNzkyMSA5LjA0MTc5IDUuNzc5MjEgNS44MjA5IDUuNzc5MjFDNS43ODIwOSA1Ljc3OTIxIDUuNzgyMDkgNS43NzkyMSA1Ljc0MzI4IDUuNzc5MjFDNS43ODIwOSAzLjEwMTYgNy41NjcxNiAwLjk2NzI2OSA4LjUzNzMxIDAuMTUyMzQ0QzIuNTIyMzkgMi4yODY2NyAwIDYuNzQ5MzYgMCAxMS42MDAxWiIgZmlsbD0iIzEwOEVDNiIvPgo8cGF0aCBkPSJNMTQuMzU4NCAxMS42MDAxQzE0LjM1ODQgMTQuODIxIDE2Ljk1ODQgMTcuNDIxIDIwLjE3OTMgMTcuNDIxQzIzLjQwMDIgMTcuNDIxIDI2LjAwMDIgMTQuODIxIDI2LjAwMDIgMTEuNjAwMUMyNi4wMDAyIDguMzc5MjEgMjMuNDAwMiA1Ljc3OTIxIDIwLjE3OTMgNS43NzkyMUMyMC4xNDA1IDUuNzc5MjEgMjAuMTQwNSA1Ljc3OTIxIDIwLjEwMTcgNS43NzkyMUMyMC4xNDA1IDMuMTAxNiAyMS45MjU2IDAuOTY3MjY5IDIyLjg5NTcgMC4xNTIzNDRDMTYuODgwOCAyLjI4NjY3IDE0LjM1ODQgNi43NDkzNiAxNC4zNTg0IDExLjYwMDFaIiBmaWxsPSIjMTA4RUM2Ii8+Cjwvc3ZnPgo=\"); width: 26px; height: 18px; position: absolute; top: 0; left: 0; }.app-class>p:first-of-type:first-letter { font-family: kasaBbatoxbold, Georgia, serif; font-style: normal; font-weight: 400; font-size: 64px; line-height: 40px; padding: 3px 5px 0 0; margin-right: 6px; float: left; }h3 { font-size: 1.65em; margin-bottom: 0.6666em;font-family: 'antenna-normal', sans-serif !important; }figure.image figcaption { font-style: normal; text-align: left; padding-top: 10px; font-weight: 400; font-size: 16px; line-height: 21px; letter-spacing: .03em; color: #686868; font-family: 'antenna-normal', sans-serif !important;}.k-read-more-wrapper .k-read-more-title-wrapper span.k-read-more-title:before { content: \"ΔΙΑΒΑΣΤΕ ΕΠΙΣΗΣ\"; display: block; padding-bottom: 10px; font-family: 'antenna-normal', sans-serif !important; font-weight: 600; font-size: 15px; line-height: 23px; color: #60666d; }.k-read-more-wrapper .k-read-more-title-wrapper span.k-read-more-title a {text-decoration:none !important; }.k-read-more-wrapper .k-read-more-title-wrapper span.k-read-more-title { font-family: \"antenna-normal\",sans-serif !important; font-style: normal; font-weight: 600; font-size: 17px !important; line-height: 21px; letter-spacing: .03em; color: #161e29; }.app-class .k-read-more-wrapper {margin: 0 0 20px 0 !important;} .app-class li+li { margin-top: 0.25em; }.app-class ul li {font-size: 20px; line-height: 28px; word-break: break-word; font-family: 'news-light',sans-serif; color: #313942;}</style>"
        } else {
            styleCss =
                "<style>img{display:inline;height:auto;max-width:100%} iframe{display:block;max-width:100%;margin-top:10px;margin-bottom:10px}body{background-color:rgb(27, 30, 40);color:white}a{color:red}</style>"
        }

        Preference(this).isRtlEnabled


        // The style block goes before the content inside the app-class div, so selectors such as
        // .app-class>p apply to the article's own paragraphs.
        webView.loadDataWithBaseURL(
            null,
            "<!DOCTYPE html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, shrink-to-fit=no\"></head><body><div class='app-class'>${
                String.format(
                    "%s%s",
                    styleCss,
                    postItem.content
                )
            }</div></body></HTML>",
            "text/html",
            "UTF-8",
            null
        )
        webView.webViewClient = object : WebViewClient() {
            // Links are matched in order and the first match wins. A site URL containing "/tag/"
            // therefore opens TagActivity, not a new post. Returning true means the WebView itself
            // never navigates away from the article.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url.toString().contains("/epikairothta/")) {
                    // News-feed links open the feed list as a ViewAllActivity of type ROI.
                    val intent = Intent(webView.context, ViewAllActivity::class.java)
                    intent.putExtra("categoryId", "")
                    intent.putExtra("categoryName", "ΡΟΗ ΕΙΔΗΣΕΩΝ")
                    intent.putExtra("categoryFeatures", CategoryType.ROI.ordinal)
                    startActivity(intent)
                } else if (url.toString().contains("/syndromes/")) {
                    // These links open in WebActivity for a result; onActivityResult reloads this
                    // post when it returns RESULT_OK.
                    val intent = Intent(this@PostActivity.context, WebActivity::class.java)
                    intent.putExtra("webUrl", url.toString())
                    startActivityForResult(intent, REQUEST_CODE)
                } else if (url.toString().contains("/tag/")) {
                    val uri = URI(url)
                    val path: String = uri.getPath()
                    val idx: Int = path.split("/").toTypedArray().size - 2
                    val pathSplit: String = path.split("/").toTypedArray()[idx]
                    // Tag links pass the full URL with an empty name, and TagActivity works from
                    // the URL alone.
                    val intent = Intent(webView.context, TagActivity::class.java)
                    intent.putExtra("tagUrl", url)
                    intent.putExtra("tagName", "")
                    startActivity(intent)
                } else if (url.toString().contains("newsportal.example")) {
                    // Other links on the site are fetched as posts. Gallery and interactive
                    // categories open only when the stored category id is 0, "syndromes" shows a
                    // notice instead, and any other category opens a new PostActivity. A null
                    // result does nothing.
                    SyncPost.getPostById(webView.context, url.toString(), object : ResultListener<PostItem?> {
                        override fun onResult(value: PostItem?) {
                            value?.let {
                                when (it.categoryName) {
                                    "interactive", "writer-diplist", "futures-cities", "sketches", "photography", "Interactive" -> {
                                        if (prefs.getCategoryId().toInt() == 0) {
                                            val intent = Intent(webView.context, PostActivity::class.java)
                                            intent.putExtra("postItem", gson.toJson(value))
                                            webView.context.startActivity(intent)
                                        }

                                    }
                                    "syndromes" -> {
                                        Toast.makeText(
                                            this@PostActivity,
                                            "ΔΕΝ ΙΣΧΥΕΙ ΣΤΗΝ ΤΡΕΧΟΥΣΑ ΕΚΔΟΣΗ",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    else -> {
                                        val intent = Intent(webView.context, PostActivity::class.java)
                                        intent.putExtra("postItem", gson.toJson(value))
                                        webView.context.startActivity(intent)
                                    }
                                }
                            }
                        }
                    })
                } else {
                    // Any remaining URL goes to whichever external app handles ACTION_VIEW for it.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // The loading indicator stays until the article page finishes loading.
                webLoader.visibility = View.GONE
            }
        }
    }

    /**
     * On RESULT_OK from WebActivity the screen finishes and restarts with its own intent,
     * rebuilding the post from the same JSON extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                finish()
                startActivity(intent)
            }
        }
    }

    /**
     * The author row gets a click listener only in the plain layout, so the llAuthor branch of
     * onClick cannot fire for special reports.
     */
    private fun initListeners(layoutType: String) {
        ivBack.setOnClickListener(this)
        tvToolbarLogo.setOnClickListener(this)
        tvToolbarSave.setOnClickListener(this)
        tvToolbarShare.setOnClickListener(this)
        tvToolbarComments.setOnClickListener(this)
        postComments.setOnClickListener(this)
        if (layoutType == "plain") llAuthor.setOnClickListener(this)
        // Toolbar actions appear only when the app bar is fully collapsed, that is when
        // abs(verticalOffset) equals totalScrollRange. With a range of 300, an offset of -300
        // shows them and -120 hides them.
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            tvToolbarLogo.visibility =
                if (Math.abs(verticalOffset) - appBarLayout.totalScrollRange == 0) View.VISIBLE else View.GONE
            tvToolbarSave.visibility =
                if (Math.abs(verticalOffset) - appBarLayout.totalScrollRange == 0) View.VISIBLE else View.GONE
            tvToolbarShare.visibility =
                if (Math.abs(verticalOffset) - appBarLayout.totalScrollRange == 0) View.VISIBLE else View.GONE
            tvToolbarComments.visibility =
                if (Math.abs(verticalOffset) - appBarLayout.totalScrollRange == 0) View.VISIBLE else View.GONE

            if (Math.abs(verticalOffset) - appBarLayout.totalScrollRange == 0) {
                ivBack.setColorFilter(
                    ContextCompat.getColor(context, R.color.colorMainDark),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            } else {
                ivBack.setColorFilter(
                    ContextCompat.getColor(context, R.color.colorMainDark),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        isRunning = true
    }

    override fun onStop() {
        super.onStop()
        isRunning = false
    }

    override fun isRunning(): Boolean {
        return isRunning
    }

    /**
     * Restarts this screen with the same intent, then returns the base class's answer.
     */
    override fun isLogged(): Boolean {
        finish()
        startActivity(intent)
        return super.isLogged()
    }

    private fun getRelatedNews() {
        // Replaces the list in the ViewAllAdapter that initLayout attached to rvRecentNews.
        adapter.setData(postItem.related)
    }

    override fun onClick(v: View) {
        when {
            v == ivBack -> onBackPressed()
            v == tvToolbarSave -> v.bookmark(context, postItem, tvToolbarSave)
            v == tvToolbarShare -> v.share(context, postItem)

            v == tvToolbarComments -> {

                // Comments need a Piano token plus a non-empty first name and email from the
                // profile. A token with no first name, or no token, starts Piano sign-in through
                // authResult. A first name with no email does nothing, and a missing last name
                // becomes an empty string.
                if (prefs.pianoIdToken.isNotEmpty()) {
                    if (firstName != null && firstName!!.isNotEmpty()) {
                        if (!email.isNullOrEmpty()) {
                            initComments(email!!, firstName!!, lastName ?: "")
                            postComments.visibility = View.VISIBLE
                        }
                    } else {
                        authResult.launch(PianoId.signIn())
                    }
                } else {
                    authResult.launch(PianoId.signIn())
                }
            }

            v == postComments -> {
                // Tapping the comments overlay hides it; the loaded comment page stays in the
                // WebView.
                postComments.visibility = View.GONE
            }

            v == tvToolbarLogo -> openMainPage()
            v == llAuthor -> {
                // The author screen opens only when a cached user has exactly the post's author
                // name. That user's URL, minus the site's author prefix, goes in the extra; if
                // several users match, the last one wins.
                val intent = Intent(v.context, AuthorActivity::class.java)
                intent.putExtra("categoryFeatures", CategoryType.RECENT.ordinal)
                intent.putExtra("categoryName", postItem.author)
                var haveUser = false
                for (user in InMemory.getUsers(v.context)) {
                    if (user.name == postItem.author) {
                        intent.putExtra(
                            "newspapaerUrl",
                            user.url.replace("https://www.newsportal.example/author/", "")
                        )
                        haveUser = true
                    }
                }
                if (haveUser) v.context.startActivity(intent)
            }
        }
    }

    override fun onHashtagClick(tag: Tag) {
        // Opens the tag screen with both the tag's link and its display name.
        val dlIntent = Intent(this, TagActivity::class.java)
        dlIntent.putExtra("tagUrl", tag.link)
        dlIntent.putExtra("tagName", tag.name)
        startActivity(dlIntent)
    }

    /**
     * Hides everything around the article while a video plays full screen; hideFullscreen shows
     * the same four views again.
     */
    override fun showFullscreen() {
        rlRecentNews.visibility = View.GONE
        appbar.visibility = View.GONE
        recentTitle.visibility = View.GONE
        cardParent.visibility = View.GONE
    }

    override fun hideFullscreen() {
        rlRecentNews.visibility = View.VISIBLE
        appbar.visibility = View.VISIBLE
        recentTitle.visibility = View.VISIBLE
        cardParent.visibility = View.VISIBLE
    }

    /**
     * The post is refetched by URL before opening, so the new screen gets fresh data. This screen
     * then finishes, and the new post takes its place instead of being stacked on top.
     */
    override fun openPost(view: View, item: PostItem) {
        SyncPost.getPostById(view.context, item.url, object : ResultListener<PostItem?> {
            override fun onResult(value: PostItem?) {
                value?.let {
                    val intent = Intent(view.context, PostActivity::class.java)
                    intent.putExtra("postItem", Gson().toJson(it))
                    view.context.startActivity(intent)
                    finish()
                }
            }
        })
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Bookmark and home both lead to the main page, and every selection returns true,
        // including ids not listed.
        when (item.itemId) {
            R.id.nav_bookmark -> openMainPage()
            R.id.nav_category -> openRoiPage()
            R.id.nav_home -> openMainPage()
            R.id.nav_opinions -> openOpinionPage()
        }
        return true
    }
}
