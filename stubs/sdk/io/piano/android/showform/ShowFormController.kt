// Stand-in for the Piano show-form SDK (not served by any registry): shows nothing real, only
// records that show was called.
package io.piano.android.showform

import androidx.fragment.app.FragmentActivity
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.ShowForm

class ShowFormController(val event: Event<ShowForm>, val token: String, val callback: (String) -> Unit) {
    var isShown = false

    fun show(activity: FragmentActivity) {
        isShown = true
    }
}
