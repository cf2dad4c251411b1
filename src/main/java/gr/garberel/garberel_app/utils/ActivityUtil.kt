/*
 * Helpers that act on an activity and its views: restarting the activity without animation,
 * setting the layout direction of a view found by id, and setting elevation on app bar containers.
 */
package gr.garberel.garberel_app.utils

import android.content.Intent
import android.view.Menu
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.appbar.AppBarLayout

object ActivityUtil {
    /**
     * Restarts the activity with its own intent and clears its task so a fresh instance starts,
     * passing fragmentPosition (-1 by default) as an extra. Every step is skipped when activity is
     * null.
     */
    fun reload(activity: FragmentActivity?, fragmentPosition: Int? = -1) {
        val intent = activity?.intent
        intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // The transition is overridden both before finish and after it, so neither the closing nor
        // the reopening animates.
        activity?.overridePendingTransition(0, 0)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        intent?.putExtra("fragmentPosition", fragmentPosition)
        activity?.finish()
        activity?.overridePendingTransition(0, 0)
        activity?.startActivity(intent)
    }


    fun setLayoutDirection(activity: FragmentActivity, layoutDirection: Int, parent: Int) {
        val decorView = activity.findViewById<View>(parent)
        ViewCompat.setLayoutDirection(decorView, layoutDirection)
    }

    fun setSearchVisibility(menuItem: Menu, isVisible: Boolean) {
    }

    fun setAppBarElevation(appBar: AppBarLayout, elevation: Float) {
        appBar.elevation = elevation
    }

    fun setAppBarElevation(appBar: ConstraintLayout, elevation: Float) {
        appBar.elevation = elevation
    }
}
