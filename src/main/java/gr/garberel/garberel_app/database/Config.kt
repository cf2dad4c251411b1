/*
 * Holds constants and simple settings read across the app. The about and newsletter lists come
 * from string array resources; the rest are fixed in code.
 */
package gr.garberel.garberel_app.database

import android.content.Context
import gr.garberel.garberel_app.R

/**
 * The app's settings and the fixed lists its screens offer.
 */
object Config {

    /**
     * The site's address: every request the app makes to the site goes to this server.
     */
    var siteUrl = "https://www.garberel.gr/"

    const val numberOfItemPerPage = 10

    /**
     * Leading posts that a slider would show; no slider is filled, so lists skip none.
     */
    const val numberOfItemForSlider = 0

    const val isAllScreenEnabled = true

    const val isFeaturesPostsGetFromSticky = false

    /**
     * The categories a reader can choose for the personal feed (MyCatFragment offers at most 27).
     */
    val listOfIncludedCategories = listOf("Πολιτική", "Οικονομία", "Κόσμος", "Απόψεις", "Φωτογραφία", "Σκίτσα")

    /**
     * An interstitial ad is shown on every this many post openings.
     */
    fun promptForInterstitialCounter() = 5

    fun isHideRTLButtonInSettings() = true

    /**
     * A null context gives an empty list rather than failing, here and in getNewsletterList.
     */
    fun getAboutList(context: Context?): List<String> =
        context?.resources?.getStringArray(R.array.about_list)?.toList() ?: emptyList()

    fun getNewsletterList(context: Context?): List<String> =
        context?.resources?.getStringArray(R.array.newsletter_list)?.toList() ?: emptyList()

    fun listOfSex() = listOf("Άνδρας", "Γυναίκα", "Άλλο")

    fun listOfEducation() = listOf("Δημοτικό", "Λύκειο", "Πανεπιστήμιο", "Μεταπτυχιακό")

    fun listOfOccupations() = listOf("Μισθωτός", "Ελεύθερος επαγγελματίας", "Φοιτητής", "Συνταξιούχος", "Άλλο")
}
