/*
 * Runs the app's main screen. It shows a two-column grid of menu entries, a left drawer, a right
 * user-menu drawer built as an expandable list, a bottom bar and a toolbar user icon, and routes
 * every tap either to a fragment swapped into navigation_container or to another activity by
 * intent. Menu entries come from InMemory, and grid taps, right-drawer groups and right-drawer
 * children each choose their target through the same cases: the home title, an androidAction class
 * loaded by reflection, an external URL, or otherwise CategoryActivity. onCreate also observes
 * connectivity, which drives a reused snackbar and banner ads, and it runs the ad consent flow
 * whose result is stored in Preference. onResume refreshes the login rows and greeting from the
 * Piano token, and isLogged restarts the activity after sign-in.
 */
package gr.garberel.garberel_app.activities.common

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu as OptionsMenu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar

import gr.garberel.garberel_app.R
import gr.garberel.garberel_app.activities.AccountActivity
import gr.garberel.garberel_app.activities.CategoryActivity
import gr.garberel.garberel_app.activities.NewsApplication
import gr.garberel.garberel_app.activities.NewspaperActivity
import gr.garberel.garberel_app.activities.SearchActivity
import gr.garberel.garberel_app.activities.ViewAllActivity
import gr.garberel.garberel_app.activities.WebActivity
import gr.garberel.garberel_app.adapters.CustomExpandableListAdapter
import gr.garberel.garberel_app.adapters.MenuItemAdapter
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.database.Preference
import gr.garberel.garberel_app.extensions.replaceFragment
import gr.garberel.garberel_app.extensions.showNetworkMessage
import gr.garberel.garberel_app.fragments.HomeFragment
import gr.garberel.garberel_app.fragments.SettingsFragment
import gr.garberel.garberel_app.interfaces.HomeFragmentListener
import gr.garberel.garberel_app.network.dto.CategoryType
import gr.garberel.garberel_app.network.dto.Menu
import gr.garberel.garberel_app.network.receiver.ConnectionStateMonitor
import gr.garberel.garberel_app.utils.ActivityUtil

import io.piano.android.id.PianoId
import io.piano.android.id.models.PianoUserProfile

import java.net.MalformedURLException
import java.net.URL
import java.util.Calendar
import java.util.LinkedHashMap

/**
 * This activity is the listener for both navigation views, the bottom bar, the drawer's clickable
 * views and grid taps, so all routing lives in the overrides below, and the fields carry state
 * between those callbacks.
 */
class NavigationActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener,
    BottomNavigationView.OnNavigationItemSelectedListener, HomeFragmentListener, View.OnClickListener,
    MenuItemAdapter.OnItemClickListener {
    /**
     * Set by the first back press made while the left drawer is closed, and cleared 2000 ms later
     * by a posted callback. A second press while it is still true exits through
     * super.onBackPressed.
     */
    private var doubleBackToExitPressedOnce = false
    private lateinit var toolbar: Toolbar
    /**
     * Built at the end of onCreate. showConsentForm reads it, so it must not run before onCreate
     * has built the form.
     */
    private lateinit var consentForm: ConsentForm
    /**
     * Assigned only in onCreateOptionsMenu. The logout branch of onClick and isLogged set its
     * icon, so they need the options menu to exist first, because reading an unassigned lateinit
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var myMenuItem: MenuItem
    /**
     * Points at this activity and serves as the Context inside anonymous listeners and intents.
     */
    var context: Context = this
    /**
     * The right drawer's list. If the layout lacks the view, the whole right-menu setup in
     * onCreate is skipped.
     */
    var expandableListViewRight: ExpandableListView? = null
    /**
     * Holds the right-drawer adapter. onCreate declares a local val with the same name for the
     * grid, so the field is reached there only as this.adapter.
     */
    private var adapter: ExpandableListAdapter? = null
    private var titleList: List<Menu>? = null
    /**
     * The right menu's top-level entries. Group positions from the adapter and the child listener
     * index into it, and its elements are also the keys of listData.
     */
    var userTitleList: List<Menu>? = null
    /**
     * Created once in onCreate and reused for every connectivity change reported by the observer.
     */
    private lateinit var snackBar: Snackbar
    /**
     * Keeps the menu passed to onCreateOptionsMenu.
     */
    private var optionsMenu: OptionsMenu? = null

    /**
     * Setup order matters here. The toolbar must be the support action bar before the drawer
     * toggle is built, and snackBar must exist before checkInternetConnection starts observing,
     * because the observer shows it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val rvMainMenu = findViewById<RecyclerView>(R.id.rvMainMenu)
        // Two spans, so the grid lays out two menu entries per row.
        rvMainMenu.layoutManager = GridLayoutManager(context, 2)
        val list: List<Menu> = InMemory.getMenu(applicationContext)
        val listRight: List<Menu> = InMemory.getUserMenu(applicationContext)
        // This activity is passed in as the listener, so a tap on a grid cell arrives in
        // onItemClick with that cell's Menu.
        val adapter = MenuItemAdapter(list,this@NavigationActivity)
        rvMainMenu.adapter = adapter
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        val drawerLayout = findViewById<DrawerLayout>(R.id.parent)
        expandableListViewRight = findViewById(R.id.navigationmenu_right)
        if (expandableListViewRight != null) {
            // Maps each top-level entry to its itemChildren, in listRight order. The !! throws if
            // any entry's itemChildren is null, so every right-menu entry needs a list (an empty
            // one is fine). Entries that are equal as keys share one slot, and the last one's
            // children win.
            val listData = LinkedHashMap<Menu?, List<Menu>>()
            for (x in listRight) {
                listData[x] = x.itemChildren!!
            }

            userTitleList = listRight

            // Splits each group row into two targets. The indicator toggles expansion, and the
            // text routes the group entry itself.
            this.adapter = object : CustomExpandableListAdapter(context, listRight, listData) {
                // isExpanded is the state before the tap, so an expanded group collapses and a
                // collapsed one expands.
                override fun OnIndicatorClick(isExpanded: Boolean, position: Int) {
                    if (isExpanded) {
                        expandableListViewRight!!.collapseGroup(position)
                    } else {
                        expandableListViewRight!!.expandGroup(position)
                    }
                }

                override fun OnTextClick(position: Int) {
                    val title = userTitleList!![position]
                    // Exact match on the title text. Only this case stays inside the activity: it
                    // swaps in a new HomeFragment and closes the left drawer.
                    if (title.itemTitle == "ΑΡΧΙΚΗ") {
                        replaceFragment(
                            HomeFragment.newInstance(),
                            R.id.navigation_container
                        )
                        drawerLayout.closeDrawer(GravityCompat.START)
                    } else {
                        // androidAction is checked before itemExternal, so an entry that sets both
                        // opens the named class. The webUrl extra is added only when itemUrl is
                        // non-empty.
                        if (title.androidAction.isNotEmpty()) {
                            var classRef: Class<*>? = null
                            val url = title.itemUrl
                            try {
                                // androidAction must be a fully qualified class name. An unknown
                                // name prints the stack trace and opens nothing.
                                classRef = Class.forName(title.androidAction)
                            } catch (e: ClassNotFoundException) {
                                e.printStackTrace()
                                return
                            }
                            val intent = Intent(this@NavigationActivity.context, classRef)
                            if (url.isNotEmpty()) intent.putExtra("webUrl", url)
                            startActivity(intent)
                        } else if (title.itemExternal) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(title.itemUrl)
                            startActivity(intent)
                        } else {
                            // The fallback opens a category list whose categoryId is the site root
                            // with itemUrl appended, so itemUrl "sports/" becomes the root
                            // followed by "sports/". categoryFeatures carries the enum ordinal as
                            // an Int, so reordering CategoryType changes what the receiver gets.
                            val intent = Intent(
                                this@NavigationActivity.applicationContext,
                                CategoryActivity::class.java
                            )
                            intent.putExtra(
                                "categoryId",
                                "https://www.dailynews.example/" + userTitleList!![position].itemUrl
                            )
                            intent.putExtra("categoryName", userTitleList!![position].itemTitle)
                            intent.putExtra("categoryFeatures", CategoryType.RECENT.ordinal)
                            startActivity(intent)
                        }
                    }
                }
            }
            expandableListViewRight!!.setAdapter(this.adapter)
            // Both group listeners are empty lambdas, so expanding and collapsing cause nothing
            // beyond the list's own behaviour.
            expandableListViewRight!!.setOnGroupExpandListener { }
            expandableListViewRight!!.setOnGroupCollapseListener { }
            // The child is found as listData[group entry][childPosition]. For children,
            // itemExternal is checked before androidAction, the reverse of the group order, so an
            // external child never opens a class. Every path returns false, so the click is not
            // reported as consumed.
            expandableListViewRight!!.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
                if (listData[userTitleList?.get(groupPosition)]!![childPosition].itemExternal) {
                    var url = listData[userTitleList?.get(groupPosition)]!![childPosition].itemUrl
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                } else {
                    if (listData[userTitleList?.get(groupPosition)]!![childPosition].androidAction.isNotEmpty()) {
                        var classRef: Class<*>? = null
                        try {
                            classRef =
                                Class.forName(listData[userTitleList?.get(groupPosition)]!![childPosition].androidAction)
                        } catch (e: ClassNotFoundException) {
                            e.printStackTrace()
                            // An androidAction naming no loadable class prints the trace and opens
                            // nothing.
                            return@setOnChildClickListener false
                        }
                        // Children opened by class get categoryFeatures but never a webUrl extra,
                        // unlike group and grid entries.
                        val intent = Intent(this@NavigationActivity, classRef)
                        intent.putExtra("categoryFeatures", CategoryType.RECENT.ordinal)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@NavigationActivity, CategoryActivity::class.java)
                        // The fallback builds categoryId the same way, as the site root with the
                        // child's itemUrl appended.
                        intent.putExtra(
                            "categoryId",
                            "https://dailynews.example/" + listData[userTitleList?.get(groupPosition)]!![childPosition].itemUrl
                        )
                        intent.putExtra(
                            "categoryName",
                            listData[userTitleList?.get(groupPosition)]!![childPosition].itemTitle
                        )
                        intent.putExtra("categoryFeatures", CategoryType.RECENT.ordinal)
                        startActivity(intent)
                    }
                }
                false
            }
        }

        // Both drawers report selections to onNavigationItemSelected, so one when block serves the
        // left and right NavigationView alike.
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val navigationViewRight = findViewById<NavigationView>(R.id.nav_view_right)
        // The toggle binds the left drawer to the toolbar's navigation button. syncState matches
        // the indicator to the current drawer state, and the custom icon is set afterwards so it
        // replaces the toggle's drawable.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        // Registers this activity as the click listener for the drawer's text links, the search
        // icon and the login and logout rows, which onClick then tells apart by identity.
        setSocialNetworksIconVisibility()
        navigationView.setNavigationItemSelectedListener(this)
        navigationViewRight.setNavigationItemSelectedListener(this)
        toolbar.setNavigationIcon(R.drawable.ic_menu_svg)
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.navigation)
        bottomNavigationView?.setOnNavigationItemSelectedListener(this)
        ActivityUtil.setLayoutDirection(this, layoutDirection, R.id.parent)

        // A fragmentPosition of 5 opens settings. Any other value, including the default -1 when
        // the extra is missing, opens home.
        loadFragment(intent.getIntExtra("fragmentPosition", -1))
        snackBar = Snackbar.make(
            findViewById(R.id.parent),
            this.getString(R.string.check_internet_connection),
            Snackbar.LENGTH_LONG
        )
        findViewById<BottomNavigationView>(R.id.navigation)
            .labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
        // Observation starts only after snackBar is assigned, because the first emitted value
        // already calls showNetworkMessage on it.
        checkInternetConnection()

        val consentInformation = ConsentInformation.getInstance(context)
        val publisherIds = arrayOf("YOUR_PUBLISHER_ID")
        // The consent status is mapped to a stored code: PERSONALIZED gives "pa", NON_PERSONALIZED
        // gives "npa" and every other status gives "ukn". On failure the stored code is left as it
        // was.
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                if (consentStatus == ConsentStatus.PERSONALIZED) {
                    Preference(context).setGdprPreference("pa")
                } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    Preference(context).setGdprPreference("npa")
                } else  {
                    Preference(context).setGdprPreference("ukn")
                }
            }
            override fun onFailedToUpdateConsentInfo(errorDescription: String?) {
                // User's consent status failed to update.
            }
        })
        // If the URL constructor throws, privacyUrl stays null and the builder receives null.
        var privacyUrl: URL? = null
        try {
            privacyUrl = URL("https://www.dailynews.example/privacy_policy/")
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        // Loading is asynchronous, and onConsentFormLoaded shows the form as soon as it arrives.
        // On close, a definite choice is stored and marks the page as shown. Any other status
        // stores "ukn" and marks it not shown, so the next onCreate loads the form again.
        consentForm = ConsentForm.Builder(context, privacyUrl)
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    // Consent form loaded successfully.
                    showConsentForm()
                }

                override fun onConsentFormOpened() {
                    // Consent form was displayed.
                }

                override fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean?) {
                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        Preference(context).setGdprPreference("pa")
                        Preference(context).setGdprPageShown(true)
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        Preference(context).setGdprPreference("npa")
                        Preference(context).setGdprPageShown(true)
                    } else  {
                        Preference(context).setGdprPreference("ukn")
                        Preference(context).setGdprPageShown(false)
                    }
                }
                override fun onConsentFormError(errorDescription: String?) {
                    // Consent form error.
                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()
        // The form is requested only while Preference says it has not yet been shown, so after a
        // definite choice it is never loaded again.
        if (!Preference(context).isGdprPageShown()) consentForm.load()
    }


    /**
     * Called from onConsentFormLoaded, after onCreate has built consentForm.
     */
    protected fun showConsentForm() {
        consentForm.show()
    }

    /**
     * ConnectionStateMonitor is observed with this activity as lifecycle owner, so values arrive
     * only while the activity is started. Null values are ignored, and each non-null value shows
     * the network message. Every true value calls showBannerAds again, so ads are requested each
     * time connectivity is reported present.
     */
    private fun checkInternetConnection() {

        val connectionLiveData =
            ConnectionStateMonitor(this@NavigationActivity)

        connectionLiveData.observe(this@NavigationActivity) { isNetworkAvailable ->
            run {
                //update the ui
                if (isNetworkAvailable != null) {
                    snackBar.showNetworkMessage(
                        this@NavigationActivity, isNetworkAvailable
                    )
                    if (isNetworkAvailable) {
                        showBannerAds()
                    }
                }
            }
        }
    }

    /**
     * The settings case raises the app bar to elevation 8 and checks nav_settings. The home case
     * leaves elevation to homeFragmentBehavior, which sets it to 0 when called through
     * HomeFragmentListener.
     */
    private fun loadFragment(fragmentPosition: Int) {
        if (fragmentPosition == 5) {
            val appBar = findViewById<AppBarLayout>(R.id.appBar)
            ActivityUtil.setAppBarElevation(appBar, 8f)
            replaceFragment(
                SettingsFragment.newInstance(),
                R.id.navigation_container
            )
            // Highlights the matching left-drawer item so the drawer reflects the fragment shown.
            findViewById<NavigationView>(R.id.nav_view).setCheckedItem(R.id.nav_settings)
        } else {
            replaceFragment(
                HomeFragment.newInstance(),
                R.id.navigation_container
            )
            findViewById<NavigationView>(R.id.nav_view).setCheckedItem(R.id.nav_home)
        }
    }

    private fun setSocialNetworksIconVisibility() {
        findViewById<TextView>(R.id.txtNewspaper).setOnClickListener(this)
        findViewById<TextView>(R.id.txtContact).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFAQ).setOnClickListener(this)
        findViewById<TextView>(R.id.txtGames).setOnClickListener(this)
        findViewById<TextView>(R.id.txtLatestNews).setOnClickListener(this)
        findViewById<TextView>(R.id.txtNewsletters).setOnClickListener(this)
        findViewById<TextView>(R.id.txtSubscriptions).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivSearchMenu).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ivLogin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ivLogout).setOnClickListener(this)
    }

    /**
     * Grid taps go through the same cases as right-drawer groups: the exact home title, then
     * androidAction loaded by reflection with an optional webUrl, then an external ACTION_VIEW,
     * then CategoryActivity.
     */
    override fun onItemClick(linkItem: Menu) {
        val drawerLayout = findViewById<DrawerLayout>(R.id.parent)
        if (linkItem.itemTitle == "ΑΡΧΙΚΗ") {
            replaceFragment(
                HomeFragment.newInstance(),
                R.id.navigation_container
            )
            drawerLayout.closeDrawer(GravityCompat.START)
        } else if (linkItem.androidAction.isNotEmpty()) {
            val url = linkItem.itemUrl
            var activityToOpen: Class<*>? = null
            try {
                activityToOpen = Class.forName(linkItem.androidAction)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
                // An unknown class name returns before any intent is built, so the tap does
                // nothing.
                return
            }
            val intent = Intent(context, activityToOpen)
            if (url.isNotEmpty())
                intent.putExtra("webUrl", url)
            startActivity(intent)
        } else if (linkItem.itemExternal) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(linkItem.itemUrl)
            startActivity(intent)
        } else {
            val i = Intent(
                applicationContext,
                CategoryActivity::class.java
            )
            // Same categoryId rule as the drawer: the site root followed by itemUrl, with RECENT
            // passed as its ordinal.
            i.putExtra("categoryId", "https://www.dailynews.example/" + linkItem.itemUrl)
            i.putExtra("categoryName", linkItem.itemTitle)
            i.putExtra("categoryFeatures", CategoryType.RECENT.ordinal)
            this.startActivity(i)
        }
    }

    /**
     * Recomputed on every resume, so coming back from sign-in or sign-out switches the visible
     * row. A non-empty Piano token shows logout, and an empty one shows login.
     */
    public override fun onResume() {
        super.onResume()
        val sso = prefs.pianoIdToken
        if (sso.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.ivLogin).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ivLogout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ivLogin).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ivLogout).visibility = View.GONE
        }
        //region Generate welcome message
        var message = ""
        // HOUR_OF_DAY runs from 0 to 23. Hours 0 through 11 pick the first greeting and 12 through
        // 23 the second, so 11:59 gives "Καλημέρα" and 12:00 gives "Καλησπέρα".
        val bestTime: Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        message = if (bestTime in 0..11) {
            "Καλημέρα"
        } else {
            "Καλησπέρα"
        }
        findViewById<TextView>(R.id.txtWelcome).text = message
        // Copied into a val so the asynchronous callback appends the name to the greeting computed
        // on this resume.
        val welcomeMessage = message
        //endregion Generate welcome message
        //region Signed-in name
        PianoId.getUserInfo(prefs.pianoIdToken) {
            val userName: PianoUserProfile? = it.getOrNull()
            if (userName?.firstName != null) {
                // The name is first put into its vocative form by changeLastTwoChars.
                val changedUserName = changeLastTwoChars(userName.firstName.toString())
                findViewById<TextView>(R.id.txtWelcome).text =
                    welcomeMessage + " " + changedUserName
            }
        }
        //endregion Signed-in name
        NewsApplication.activityResumed()
    }

    public override fun onPause() {
        NewsApplication.activityPaused()
        super.onPause()
    }

    // Replaces the last two letters of a Greek first name with its vocative ending.
    fun changeLastTwoChars(input: String): String {
        var result = input
        if (result.length >= 2) {
            val strLength = result.length
            val charsToChange = result.takeLast(2)

            var replacementString = when (charsToChange) {
                "ός" -> "έ"
                "ος" -> "ε"
                "ις", "ης" -> "η"
                "ας" -> "α"
                "ής" -> "ή"
                "άς" -> "ά"
                else -> ""
            }

            // An empty replacement means no ending matched, so the input is kept whole.
            result = if (replacementString != "")
                result.substring(0, strLength - 2) + replacementString
            else
                result

        }
        return result
    }

    /**
     * An open left drawer absorbs the back press. Otherwise the first press shows a toast and arms
     * the flag, and only a second press within 2000 ms leaves.
     */
    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.parent)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }
            this.doubleBackToExitPressedOnce = true
            Toast.makeText(this, R.string.back_exit_text, Toast.LENGTH_SHORT).show()

            // The no-argument Handler binds to the calling thread's looper, here the main thread,
            // which is where the flag is reset.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }

    /**
     * The user icon reflects the login state at the time the menu is created. myMenuItem is
     * assigned here for later icon changes.
     */
    override fun onCreateOptionsMenu(menu: OptionsMenu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        optionsMenu = menu
        myMenuItem = menu.findItem(R.id.action_newspaper)
        if (prefs.pianoIdToken.isNotEmpty()) {
            myMenuItem.setIcon(R.drawable.ic_user_menu_logged)
        } else {
            myMenuItem.setIcon(R.drawable.ic_user_menu)
        }
        return true
    }

    /**
     * If a token exists, the user icon opens the right drawer. Otherwise it launches the Piano
     * sign-in flow through authResult.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_newspaper) {
            if (prefs.pianoIdToken.isNotEmpty()) {
                val drawer = findViewById<DrawerLayout>(R.id.parent)
                val navigationView = findViewById<NavigationView>(R.id.nav_view_right)
                drawer.openDrawer(navigationView)
            } else {
                authResult.launch(PianoId.signIn())
            }

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles selections from both drawers. Unmatched ids still fall through to the elevation and
     * drawer steps, and the method always returns true, so the tapped item is shown as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_home -> {
                replaceFragment(HomeFragment.newInstance(), R.id.navigation_container)
            }
            R.id.nav_opinions -> {
                val i = Intent(this, CategoryActivity::class.java)
                i.putExtra("categoryId", "https://www.dailynews.example/opinion/")
                i.putExtra("categoryName", "ΑΠΟΨΕΙΣ")
                i.putExtra("categoryFeatures", CategoryType.RECENT.ordinal)
                this.startActivity(i)
            }
            // Opens the news feed with an empty categoryId and the ROI ordinal instead of RECENT.
            R.id.nav_category -> {
                val intent = Intent(this, ViewAllActivity::class.java)
                intent.putExtra("categoryId", "")
                intent.putExtra("categoryName", "ΡΟΗ ΕΙΔΗΣΕΩΝ")
                intent.putExtra("categoryFeatures", CategoryType.ROI.ordinal)
                startActivity(intent)
            }
            // Bookmarks require a token, and without one the sign-in flow is launched instead.
            R.id.nav_bookmark -> {
                if (prefs.pianoIdToken.isNotEmpty()) {
                    val intent = Intent(this, AccountActivity::class.java)
                    startActivity(intent)
                } else {
                    authResult.launch(PianoId.signIn())
                }
            }
            R.id.nav_settings -> {
                replaceFragment(SettingsFragment.newInstance(), R.id.navigation_container)
            }
        }

        // Every item other than home raises the app bar to elevation 8, even items that open
        // another activity.
        if (item.itemId != R.id.nav_home) {
            val appBar = findViewById<AppBarLayout>(R.id.appBar)
            ActivityUtil.setAppBarElevation(appBar, 8f)
        }
        val drawerLayout = findViewById<DrawerLayout>(R.id.parent)
        // Only the START drawer is closed here.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Called by HomeFragment through HomeFragmentListener to flatten the app bar to 0 elevation.
     */
    override fun homeFragmentBehavior() {
        val appBar = findViewById<AppBarLayout>(R.id.appBar)
        ActivityUtil.setAppBarElevation(appBar, 0f)
    }

    /**
     * Each branch looks its view up again and compares by reference, so only the exact registered
     * views match, and a view not listed is ignored.
     */
    override fun onClick(v: View) {
        val drawerLayout = findViewById<DrawerLayout>(R.id.parent)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        if (v === findViewById<ImageView>(R.id.ivSearchMenu)) {
            val intent = Intent(this, SearchActivity::class.java)
            // The search text is copied into the intent before the field is cleared.
            intent.putExtra("searchChars", findViewById<EditText>(R.id.etSearch).text.toString())
            findViewById<EditText>(R.id.etSearch).setText("")
            startActivity(intent)

        } else if (v === findViewById<TextView>(R.id.txtLatestNews)) {
            drawerLayout.closeDrawer(navigationView)
            val intent = Intent(this, ViewAllActivity::class.java)
            intent.putExtra("categoryId", "")
            intent.putExtra("categoryName", "ΡΟΗ ΕΙΔΗΣΕΩΝ")
            intent.putExtra("categoryFeatures", CategoryType.ROI.ordinal)
            startActivity(intent)
        } else if (v === findViewById<TextView>(R.id.txtNewspaper)) {
            drawerLayout.closeDrawer(navigationView)
            startActivity(Intent(this, NewspaperActivity::class.java))
        } else if (v === findViewById<TextView>(R.id.txtNewsletters)) {
                drawerLayout.closeDrawer(navigationView)
            // The drawer links open WebActivity with a fixed page URL in the webUrl extra.
            val i = Intent(context, WebActivity::class.java)
            i.putExtra("webUrl", "https://www.dailynews.example/newsletters/")
            context.startActivity(i)
        } else if (v === findViewById<TextView>(R.id.txtSubscriptions)) {
            drawerLayout.closeDrawer(navigationView)
            drawerLayout.closeDrawer(navigationView)
            val i = Intent(context, WebActivity::class.java)
            i.putExtra("webUrl", "https://www.dailynews.example/syndromes/")
            context.startActivity(i)
        } else if (v === findViewById<TextView>(R.id.txtFAQ)) {
            drawerLayout.closeDrawer(navigationView)
            val i = Intent(context, WebActivity::class.java)
            i.putExtra("webUrl", "https://www.dailynews.example/faq/")
            context.startActivity(i)
        } else if (v === findViewById<TextView>(R.id.txtContact)) {
            drawerLayout.closeDrawer(navigationView)
            val i = Intent(context, WebActivity::class.java)
            i.putExtra("webUrl", "https://www.dailynews.example/contact/")
            context.startActivity(i)
        } else if (v === findViewById<TextView>(R.id.txtGames)) {
            drawerLayout.closeDrawer(navigationView)
            val i = Intent(context, WebActivity::class.java)
            i.putExtra("webUrl", "https://www.dailynews.example/games/")
            context.startActivity(i)
        } else if (v === findViewById<LinearLayout>(R.id.ivLogin)) {
            // Login does not close any drawer. The result comes back through authResult, and a
            // successful sign-in is handled in isLogged.
            authResult.launch(PianoId.signIn())
        } else if (v === findViewById<LinearLayout>(R.id.ivLogout)) {
            // Logout updates the toolbar icon and closes the right drawer, then signs out through
            // pianoSignOut and shows the login row again.
            myMenuItem.setIcon(R.drawable.ic_user_menu)
            val navigationView = findViewById<NavigationView>(R.id.nav_view_right)
            drawerLayout.closeDrawer(navigationView)
            pianoSignOut()
            findViewById<LinearLayout>(R.id.ivLogin).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ivLogout).visibility = View.GONE
        }
    }

    /**
     * After sign-in this sets the logged-in icon, then finishes and restarts this activity with
     * its current intent, so fragmentPosition is applied again. Its return value is the base
     * class's.
     */
    override fun isLogged(): Boolean {
        myMenuItem.setIcon(R.drawable.ic_user_menu_logged)
        finish()
        startActivity(intent)
        return super.isLogged()

    }

    /**
     * Every touch event, including moves, hides the soft keyboard while any view has focus, before
     * the event is dispatched normally. The focus itself is not cleared.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            currentFocus?.also { focus ->
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(focus.windowToken, 0)
            }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * This runs only when the activity handles configuration changes itself instead of being
     * recreated. It hides the social-network row in landscape and shows it otherwise. Until the
     * first change, the row keeps the visibility set by the layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById<LinearLayout>(R.id.llSocialNetwork).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llSocialNetwork).visibility = View.VISIBLE
            }
    }
}
